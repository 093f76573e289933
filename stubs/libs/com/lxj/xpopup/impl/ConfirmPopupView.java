// Stand-in for XPopup's ConfirmPopupView (com.lxj:xpopup is not served): a title, a message and cancel/confirm
// buttons. A button calls its listener, then closes the popup. With bindLayout(id) the given layout is shown instead
// of the built-in views; the popup fills and wires its views with the ids tv_title, tv_content, tv_cancel and
// tv_confirm, each optional.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends BasePopupView {
    private final CharSequence title;
    private final CharSequence content;
    private final CharSequence cancelText;
    private final CharSequence confirmText;
    private final boolean isHideCancel;
    private int bindLayoutId;
    OnConfirmListener confirmListener;
    OnCancelListener cancelListener;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, boolean isHideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText == null ? "取消" : cancelText;
        this.confirmText = confirmText == null ? "确定" : confirmText;
        this.isHideCancel = isHideCancel;
    }

    public ConfirmPopupView bindLayout(int layoutId) {
        bindLayoutId = layoutId;
        return this;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvTitle;
        TextView tvContent;
        TextView tvCancel;
        TextView tvConfirm;
        if (bindLayoutId != 0) {
            tvTitle = byName("tv_title");
            tvContent = byName("tv_content");
            tvCancel = byName("tv_cancel");
            tvConfirm = byName("tv_confirm");
        } else {
            Context context = getContext();
            LinearLayout card = PopupViews.card(context);
            tvTitle = PopupViews.text(context, 18, Color.BLACK);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setGravity(Gravity.CENTER);
            card.addView(tvTitle);
            tvContent = PopupViews.text(context, 15, Color.parseColor("#666666"));
            card.addView(tvContent);
            View input = createInput();
            if (input != null) card.addView(input);
            LinearLayout buttons = new LinearLayout(context);
            tvCancel = PopupViews.text(context, 16, Color.parseColor("#666666"));
            tvConfirm = PopupViews.text(context, 16, XPopup.getPrimaryColor());
            for (TextView button : new TextView[]{tvCancel, tvConfirm}) {
                button.setGravity(Gravity.CENTER);
                buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            card.addView(buttons);
            addView(card);
        }
        PopupViews.showText(tvTitle, title);
        PopupViews.showText(tvContent, content);
        if (tvCancel != null) {
            tvCancel.setText(cancelText);
            tvCancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
            tvCancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            });
        }
        if (tvConfirm != null) {
            tvConfirm.setText(confirmText);
            // The confirm button closes the popup every time in this stub. XPopup skips that
            // dismiss when the builder's autoDismiss(false) was set, and this stub has no such
            // option.
            tvConfirm.setOnClickListener(v -> {
                onConfirmClick();
                dismiss();
            });
        }
    }

    /** A view between the message and the buttons; none here. */
    View createInput() {
        return null;
    }

    void onConfirmClick() {
        if (confirmListener != null) confirmListener.onConfirm();
    }

    private TextView byName(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }
}
