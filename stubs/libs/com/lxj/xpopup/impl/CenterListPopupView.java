// Stand-in for XPopup's CenterListPopupView (com.lxj:xpopup is not served): a title over a list of choices in the
// middle of the screen; a tap reports the choice to the listener, then closes the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class CenterListPopupView extends BasePopupView {
    private final CharSequence title;
    private final String[] data;
    private OnSelectListener selectListener;

    public CenterListPopupView(Context context, CharSequence title, String[] data) {
        super(context);
        this.title = title;
        this.data = data;
    }

    public CenterListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Context context = getContext();
        LinearLayout card = PopupViews.card(context);
        TextView tvTitle = PopupViews.text(context, 18, Color.BLACK);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.CENTER);
        PopupViews.showText(tvTitle, title);
        card.addView(tvTitle);
        card.addView(PopupViews.rows(context, data, null, (position, text) -> {
            if (selectListener != null) selectListener.onSelect(position, text);
            dismiss();
        }));
        addView(card);
    }
}
