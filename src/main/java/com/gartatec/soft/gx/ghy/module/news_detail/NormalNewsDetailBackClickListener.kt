/*
 * Throttled back button for NormalNewsDetailActivity: an accepted click steps back in web history,
 * and finishes the activity only when no earlier page exists.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.view.View
import android.widget.Checkable

import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime

/**
 * 防止快速点击
 */
class NormalNewsDetailBackClickListener(private val target: View, private val time: Long,private val activity: NormalNewsDetailActivity): View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - target.getLastClickTime() > time || target is Checkable) {
            target.setLastClickTime(currentTime)
            // If agentWeb is null, the click is recorded but does nothing.
            activity.agentWeb?.let {
                if (!it.back())
                    activity.finish()
            }
        }
    }
}
