/*
 * Countdown timer that passes each tick's remaining milliseconds to onCutting, and the end to
 * onFinish, of the listener set with setOnCutTimeListener. Both calls are skipped while no
 * listener is set, so ticks that come before the listener is set are lost.
 */
package com.gartatec.soft.gx.ghy.weight;

import android.os.CountDownTimer;

/**
 * 倒计时：hands each tick and the end to an onCutTimeListener.
 */
public class MyCutTimeUtil extends CountDownTimer {

    private onCutTimeListener listener;

    public MyCutTimeUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setOnCutTimeListener(onCutTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onCutting(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public interface onCutTimeListener {
        void onCutting(long millisUntilFinished);

        void onFinish();
    }
}
