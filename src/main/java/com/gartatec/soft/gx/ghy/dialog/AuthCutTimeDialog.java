/*
 * Shows a non-cancelable confirmation dialog whose two buttons do nothing until a countdown ends,
 * then report "cancel" or "ok" to the caller through a DialogCallBack. The nested Builder gathers
 * the context, title, three content lines and the callback, and initView reads them when onCreate
 * runs. show starts the countdown and dismiss cancels it, and in between the button labels show
 * the seconds left.
 */
package com.gartatec.soft.gx.ghy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.gartatec.soft.gx.ghy.R;
import com.gartatec.soft.gx.ghy.weight.MyCutTimeUtil;

public class AuthCutTimeDialog extends Dialog {
    private TextView showTitleTv,showContentTv1,showContentTv2,showContentTv3;
    private Button dialogCancelBt;
    private Button dialogOkBt;
    /**
     * Gates both buttons: false while counting down, and set true only when the countdown reports
     * zero or finishes.
     */
    private boolean isFinish = false;
    MyCutTimeUtil myCutTimeUtil;

    Builder builder;
    public AuthCutTimeDialog(Builder builder) {
        super(builder.contextBuilder, R.style.MyDialogStyle);
        this.builder=builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_cut_time_layout);
        // Neither the back key nor an outside touch closes the dialog, and the buttons only report
        // to the callback without dismissing it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        showTitleTv = findViewById(R.id.show_title_tv);
        showContentTv1 = findViewById(R.id.show_content_tv1);
        showContentTv2 = findViewById(R.id.show_content_tv2);
        showContentTv3 = findViewById(R.id.show_content_tv3);
        dialogCancelBt = findViewById(R.id.dialog_cancel_bt);
        dialogOkBt = findViewById(R.id.dialog_ok_bt);

        showTitleTv.setText(builder.showTitle);
        showContentTv1.setText(builder.showContent1);
        showContentTv2.setText(builder.showContent2);
        showContentTv3.setText(builder.showContent3);
        dialogCancelBt.setText("放弃认证 5秒");
        dialogOkBt.setText("自动认证 5秒");
        // Clicks during the countdown are dropped; afterwards the callback gets "cancel" and the
        // dialog stays open.
        dialogCancelBt.setOnClickListener(v -> {
            if(isFinish) {
                builder.dialogCallBack.onDialogCallBack("cancel");
            }
        });
        dialogOkBt.setOnClickListener(v -> {
            if(isFinish) {
                builder.dialogCallBack.onDialogCallBack("ok");
            }
        });
        // Created here rather than in the constructor, so it exists only after onCreate has run.
        myCutTimeUtil = new MyCutTimeUtil(6000, 1000);
        myCutTimeUtil.setOnCutTimeListener(new MyCutTimeUtil.onCutTimeListener() {
            @Override
            public void onCutting(long millisUntilFinished) {
                // Integer division truncates, e.g. 5400 ms left shows 5秒.
                long seconds = millisUntilFinished / 1000;

                // A zero or negative tick sets the same final labels and flag as onFinish.
                if(millisUntilFinished>0) {
                    dialogCancelBt.setText("放弃认证"+seconds+"秒");
                    dialogOkBt.setText("自动认证"+seconds+"秒");
                    isFinish = false;
                }else {
                    dialogCancelBt.setText("取消认证");
                    dialogOkBt.setText("自动认证");
                    isFinish = true;
                }
            }

            @Override
            public void onFinish() {
                dialogCancelBt.setText("取消认证");
                dialogOkBt.setText("自动认证");
                isFinish = true;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs onCreate on the first show, and that creates myCutTimeUtil, so the
        // timer starts after it; isFinish is then cleared so a reshown dialog locks its buttons
        // again.
        if(myCutTimeUtil !=null) {
            myCutTimeUtil.start();
        }

        isFinish = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(myCutTimeUtil !=null) {
            myCutTimeUtil.cancel();
        }
    }

    public static class Builder{
        Context contextBuilder=null;
        String showTitle="";
        String showContent1="";
        String showContent2="";
        String showContent3="";
        DialogCallBack dialogCallBack=null;
        public Builder(){

        }
        public Builder setBuilderContext(Context contextBuilder) {
            this.contextBuilder = contextBuilder;
            return this;
        }
        public Builder setShowTitle(String showTitle){
            this.showTitle = showTitle;
            return this;
        }
        public Builder setShowContent1(String showContent1){
            this.showContent1 = showContent1;
            return this;
        }
        public Builder setShowContent2(String showContent2){
            this.showContent2 = showContent2;
            return this;
        }
        public Builder setShowContent3(String showContent3){
            this.showContent3 = showContent3;
            return this;
        }
        /**
         * A null callback is replaced by one that does nothing, so once this setter has run the
         * click handlers can call it without a check.
         */
        public Builder setDialogCallBack(DialogCallBack dialogCallBack){
            this.dialogCallBack = dialogCallBack;
            if(this.dialogCallBack == null){
                this.dialogCallBack = new DialogCallBack() {
                    @Override
                    public void onDialogCallBack(String code) {
                    }
                };
            }
            return this;
        }
        /**
         * Returns the same Builder; the dialog is made by passing it to the AuthCutTimeDialog
         * constructor, which needs a context set first.
         */
        public Builder builder(){
            return this;
        }
    }
}
