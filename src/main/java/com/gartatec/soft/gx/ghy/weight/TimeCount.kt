/*
 * Wraps CountDownTimer so callers can supply the tick and finish handlers as lambdas. Both
 * handlers must be set before start(), because calling an unset lateinit handler throws.
 */
package com.gartatec.soft.gx.ghy.weight

import android.os.CountDownTimer

class TimeCount(millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    private lateinit var onTick: (millisUntilFinished: Long) -> Unit
    private lateinit var finish: () -> Unit

    fun setTickListener(listener: (millisUntilFinished: Long) -> Unit) {
        this.onTick = listener
    }

    fun setFinishListener(listener: () -> Unit) {
        this.finish = listener
    }

    override fun onFinish() {
        finish.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        onTick.invoke(millisUntilFinished)
    }
}
