/*
 * Throttled share button: an accepted click hands NewsDetailActivity.doShare a block that shares
 * the page's ResourceInfo picture, title, description and link through ShareUtils.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.view.View
import android.widget.Checkable

import com.gartatec.soft.gx.ghy.common.ShareUtils
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime

/**
 * 防止快速点击
 */
class NewsDetailShareClickListener(private val target: View, private val time: Long,private val activity: NewsDetailActivity): View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - target.getLastClickTime() > time || target is Checkable) {
            target.setLastClickTime(currentTime)
            activity.doShare {
                // When resourceInfo has not been set, the block shares nothing.
                activity.resourceInfo?.run {
                    ShareUtils.share(activity, activity, 2, sharePicture, shareTitle, shareDescribe, shareUrl)
                }
            }
        }
    }
}
