/*
 * Opens CommentListActivity for the current resource when its view is tapped. It uses the same
 * interval throttle as the other news detail listeners and runs the launch inside
 * activity.checkLogin.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.view.View
import android.widget.Checkable

import com.gartatec.soft.gx.ghy.module.news_comment.CommentListActivity
import com.gartatec.soft.gx.ghy.common.lastClickTime

class CommentClickListener (
    private val view: View,
    private val interval:Long,
    private val activity: NewsDetailActivity
): View.OnClickListener{


    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        if ((currentTimeMillis - view.lastClickTime > interval || view is Checkable)) {
            view.lastClickTime = currentTimeMillis
            activity.checkLogin{
                // With no resourceInfo the screen still opens, given an empty id and title and
                // isShut 0.
                CommentListActivity.start(
                    activity.mContext,
                    activity.resourceInfo?.id ?: "",
                    activity.resourceInfo?.title ?: "",
                    activity.resourceInfo?.isShut ?: 0
                )
            }
        }
    }

}
