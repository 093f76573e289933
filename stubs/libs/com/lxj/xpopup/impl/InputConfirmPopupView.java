// Stand-in for XPopup's InputConfirmPopupView (com.lxj:xpopup is not served): a confirm popup with a text field;
// confirm hands the typed text to the listener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends ConfirmPopupView {
    private final CharSequence inputContent;
    private final CharSequence hint;
    private EditText editText;
    private OnInputConfirmListener inputConfirmListener;

    public InputConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence inputContent,
                                 CharSequence hint) {
        super(context, title, content, null, null, false);
        this.inputContent = inputContent;
        this.hint = hint;
    }

    public InputConfirmPopupView setListener(OnInputConfirmListener inputConfirmListener, OnCancelListener cancelListener) {
        this.inputConfirmListener = inputConfirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    @Override
    View createInput() {
        editText = new EditText(getContext());
        editText.setText(inputContent);
        editText.setHint(hint);
        if (popupInfo.autoOpenSoftInput) editText.requestFocus();
        return editText;
    }

    @Override
    void onConfirmClick() {
        if (inputConfirmListener != null) inputConfirmListener.onConfirm(editText.getText().toString());
    }
}
