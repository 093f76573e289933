/*
 * Keeps the time of the last accepted click in a tag on the view, so each view throttles its own
 * clicks.
 */
package com.custom.baselib.utils

import android.view.View
import android.widget.Checkable

/**
 * 避免重复点击：两次点击间隔超过 time 毫秒才响应，Checkable 控件不受限制
 */
fun <T : View> T.singleClick(time: Long = 800, block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        val lastClickTime = (getTag(1766613352) as? Long) ?: 0
        // With the default 800, a tap 800 ms after the last accepted one is still dropped; at 801
        // ms it runs.
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            setTag(1766613352, currentTimeMillis)
            block(this)
        }
    }
}
