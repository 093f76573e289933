// Stand-in for XPopup's AttachListPopupView (com.lxj:xpopup is not served): a small list of choices (with optional
// icons) opened where the watched view was pressed, or below the builder's atView; a tap reports the choice, then
// closes the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends BasePopupView {
    private final String[] data;
    private final int[] iconIds;
    private final OnSelectListener selectListener;

    public AttachListPopupView(Context context, String[] data, int[] iconIds, OnSelectListener selectListener) {
        super(context);
        this.data = data;
        this.iconIds = iconIds;
        this.selectListener = selectListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        LinearLayout card = PopupViews.card(getContext());
        card.addView(PopupViews.rows(getContext(), data, iconIds, (position, text) -> {
            if (selectListener != null) selectListener.onSelect(position, text);
            dismiss();
        }));
        addView(card);
    }

    @Override
    protected void placeWindow(Window window) {
        View atView = popupInfo.atView;
        // Without an atView or a touch point, this stub centres the list like a plain popup;
        // XPopup's attached popups instead throw IllegalArgumentException when neither atView()
        // nor watchView() was called before show().
        if (popupInfo.touchPoint == null && atView == null) {
            super.placeWindow(window);
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.TOP | Gravity.START);
        WindowManager.LayoutParams params = window.getAttributes();
        if (popupInfo.touchPoint != null) {
            params.x = (int) popupInfo.touchPoint.x;
            params.y = windowY(this, popupInfo.touchPoint.y);
        } else {
            int[] location = new int[2];
            atView.getLocationOnScreen(location);
            params.x = location[0];
            params.y = windowY(atView, location[1] + atView.getHeight());
        }
        window.setAttributes(params);
    }
}
