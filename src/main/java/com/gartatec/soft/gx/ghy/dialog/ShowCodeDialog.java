/*
 * Shows a non-cancelable dialog for entering a code, with a get-code link, a confirm button and a
 * close icon, and reports each action as a string code through a DialogCallBack. The confirm
 * button is enabled only while the input is non-empty, and the get-code link is locked while a
 * countdown runs. The caller starts that countdown with startCutDown and reads the input with
 * backCode; dismiss cancels the countdown.
 */
package com.gartatec.soft.gx.ghy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatec.soft.gx.ghy.R;
import com.gartatec.soft.gx.ghy.weight.MyCutTimeUtil;

public class ShowCodeDialog extends Dialog {
    private ImageView closeDialogIv;
    private TextView showContentTv;
    private EditText dialogEtCode;
    private TextView dialogTvGetCode;
    private Button dialogBt;
    /**
     * Starts true so the first get-code tap goes through; startCutDown clears it, and it is set
     * again when the countdown reaches zero or finishes.
     */
    private boolean isFinish = true;
    MyCutTimeUtil myCutTimeUtil;

    Builder builder;

    public ShowCodeDialog(Builder builder) {
        super(builder.contextBuilder, R.style.MyDialogStyle);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_phone_code_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    private void initView() {
        closeDialogIv = findViewById(R.id.close_dialog_iv);
        showContentTv = findViewById(R.id.show_content_tv);
        dialogEtCode = findViewById(R.id.dialog_et_code);
        dialogTvGetCode = findViewById(R.id.dialog_tv_get_code);
        dialogBt = findViewById(R.id.dialog_bt);

        showContentTv.setText(builder.show_title);
        // The button starts disabled because the field starts empty; check re-evaluates it on
        // every edit.
        dialogBt.setEnabled(false);
        dialogBt.setBackgroundResource(R.drawable.code_btn_unenable);

        // The dialog never starts the countdown itself; until the caller calls startCutDown, every
        // tap reports "getCode".
        dialogTvGetCode.setOnClickListener(v -> {
            if(isFinish) {
                builder.dialogCallBack.onDialogCallBack("getCode");
            }
        });
        dialogBt.setOnClickListener(v -> {
            // The button is enabled only for non-empty text, so this normally sends "ok";
            // "showToast" lets the caller react to an empty field.
            if (dialogEtCode.getText().toString().length() > 0) {
                builder.dialogCallBack.onDialogCallBack("ok");
            } else {
                builder.dialogCallBack.onDialogCallBack("showToast");
            }

        });
        closeDialogIv.setOnClickListener(v -> {
            // Dismisses first, which also cancels the countdown, then tells the caller "close".
            ShowCodeDialog.this.dismiss();
            builder.dialogCallBack.onDialogCallBack("close");
        });
        dialogEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                check(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        myCutTimeUtil = new MyCutTimeUtil(60000, 1000);
        myCutTimeUtil.setOnCutTimeListener(new MyCutTimeUtil.onCutTimeListener() {
            @Override
            public void onCutting(long millisUntilFinished) {
                if(millisUntilFinished>0) {
                    // Example: 42000 ms left shows "42s".
                    dialogTvGetCode.setText(millisUntilFinished / 1000 + "s");
                    isFinish = false;
                }else{
                    dialogTvGetCode.setText("重新获取");
                    isFinish = true;
                }
            }

            @Override
            public void onFinish() {
                dialogTvGetCode.setText("重新获取");
                isFinish = true;
            }
        });
    }

    private void check(String code) {
        // Resets to disabled first, so clearing the field disables the button again; only
        // non-empty text enables it.
        dialogBt.setBackgroundResource(R.drawable.code_btn_unenable);
        dialogBt.setEnabled(false);
        if (code == null || code.length() == 0) {
            return;
        }
        dialogBt.setBackgroundResource(R.drawable.code_btn_bg);
        dialogBt.setEnabled(true);
    }

    /**
     * Needs onCreate to have run, since myCutTimeUtil is created in initView; isFinish is cleared
     * so get-code taps are ignored until the countdown ends.
     */
    public void startCutDown(){
        myCutTimeUtil.start();
        isFinish = false;
    }

    public String backCode(){
        return dialogEtCode.getText().toString();
    }

    @Override
    public void dismiss() {
        // Cancels the countdown before closing; like startCutDown, it relies on myCutTimeUtil
        // having been created during onCreate.
        myCutTimeUtil.cancel();
        super.dismiss();
    }

    public static class Builder {
        Context contextBuilder = null;
        String show_title = null;
        DialogCallBack dialogCallBack = null;
        public Builder setBuilderContext(Context contextBuilder) {
            this.contextBuilder = contextBuilder;
            return this;
        }

        public Builder setShowTitle(String show_title) {
            this.show_title = show_title;
            return this;
        }

        /**
         * A null callback becomes a no-op, so the dialog's handlers can call it without checks
         * once this setter has run.
         */
        public Builder setCallBack(DialogCallBack dialogCallBack) {
            this.dialogCallBack = dialogCallBack;
            if (this.dialogCallBack == null) {
                this.dialogCallBack = new DialogCallBack() {
                    @Override
                    public void onDialogCallBack(String code) {
                    }
                };
            }
            return this;
        }

        public Builder builder() {
            return this;
        }
    }
}
