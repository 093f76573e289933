/*
 * Debounces clicks on targetView by a stored click time and, unlike the message-type and points
 * listeners, navigates without a login check.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import android.view.View
import android.widget.Checkable
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.module.news_detail.NormalNewsDetailActivity

/**
 * Opens the weather page.
 */
class WeatherClickListener(
    private val targetView: View,
    private val time: Long, private val fragment: MainFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val resTime = System.currentTimeMillis()
        // Ignore repeated clicks within the time window, except for checkable views
        if (resTime - getLastClickTime(targetView) > time || targetView is Checkable) {
            // With time 1000, taps at 0 ms and 600 ms open one page, and a tap at 1200 ms opens
            // another.
            setLastClickTime(targetView, resTime)
            // The title and address are fixed here, so a different target page means changing this
            // call.
            NormalNewsDetailActivity.start(fragment.mContext, "天气","http://wx.weather.com.cn/jsyb/")
        }
    }
}
