// Stand-in for XPopup's BasePopupView (com.lxj:xpopup is not served): the popup's content is this view, shown in a
// plain Dialog on the main thread, whichever thread calls show(). Subclasses give a layout through getImplLayoutId()
// (inflated into this view on the first show) and look up their views in onCreate(), which runs once, before the
// first show.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    private Dialog popupDialog;
    private boolean popupCreated;
    private Runnable afterDismiss;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout inflated into the popup; 0 when the popup builds its views itself in onCreate(). */
    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::show);
            return this;
        }
        if (popupInfo == null) popupInfo = new PopupInfo();
        if (!popupCreated) {
            popupCreated = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) LayoutInflater.from(getContext()).inflate(layoutId, this, true);
            onCreate();
        }
        if (popupDialog == null) popupDialog = createDialog();
        if (!popupDialog.isShowing()) {
            placeWindow(popupDialog.getWindow());
            popupDialog.show();
            if (popupInfo.isRequestFocus) {
                setFocusableInTouchMode(true);
                if (findFocus() == null) requestFocus();
            }
        }
        return this;
    }

    public void dismiss() {
        if (popupDialog != null && popupDialog.isShowing()) popupDialog.dismiss();
    }

    /** Dismisses the popup, then runs the given code once it is gone. */
    public void dismissWith(Runnable runnable) {
        if (popupDialog != null && popupDialog.isShowing()) {
            afterDismiss = runnable;
            popupDialog.dismiss();
        } else if (runnable != null) {
            runnable.run();
        }
    }

    public void toggle() {
        if (popupDialog != null && popupDialog.isShowing()) dismiss();
        else show();
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        dialog.setContentView(this);
        dialog.setCancelable(popupInfo.dismissOnBackPressed);
        dialog.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside);
        dialog.setOnDismissListener(d -> {
            Runnable runnable = afterDismiss;
            afterDismiss = null;
            if (runnable != null) runnable.run();
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | (popupInfo.autoOpenSoftInput
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN));
        return dialog;
    }

    /** Where the popup's window sits: in the middle, four fifths of the screen wide. */
    protected void placeWindow(Window window) {
        window.setGravity(Gravity.CENTER);
        window.setLayout(getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A y on the screen as a y in a window of this app, which starts below the status bar. */
    protected static int windowY(View anyView, float screenY) {
        Rect frame = new Rect();
        anyView.getWindowVisibleDisplayFrame(frame);
        return Math.max(0, (int) screenY - frame.top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = popupInfo == null ? 0 : popupInfo.maxHeight;
        if (max > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(heightMeasureSpec) > max)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
