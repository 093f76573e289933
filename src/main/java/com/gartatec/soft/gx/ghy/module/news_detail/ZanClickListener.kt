/*
 * Handles taps on the news detail screen's zan control. After the interval throttle,
 * activity.checkLogin runs MyUtils.doIfmZanOrCollect with type 0 and resId. The result callback
 * always toasts the message. Code 200 then shows the selected like icon and adds one to the
 * displayed zan count, while code 201 shows the normal icon and subtracts one. Unlike the collect
 * listener, no EventBus event is posted.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.content
import com.gartatec.soft.gx.ghy.common.lastClickTime

class ZanClickListener (
    private val view: View,
    private val interval:Long,
    private val activity: NewsDetailActivity
): View.OnClickListener{


    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        if ((currentTimeMillis - view.lastClickTime > interval || view is Checkable)) {
            view.lastClickTime = currentTimeMillis
            activity.checkLogin{
                MyUtils.doIfmZanOrCollect(activity, activity.resId, 0, { code, msg ->
                    activity.toastNormal(msg)
                    when (code) {
                        200 -> {
                            activity.findViewById<ImageView>(R.id.news_zan)
                                .setImageResource(R.mipmap.news_icon_like_sel)
                            activity.findViewById<TextView>(R.id.news_zan_count)
                                .text = "${activity.findViewById<TextView>(R.id.news_zan_count).content.toInt() + 1}"
                        }

                        201 -> {
                            activity.findViewById<ImageView>(R.id.news_zan)
                                .setImageResource(R.mipmap.news_icon_like_nor)
                            activity.findViewById<TextView>(R.id.news_zan_count)
                                .text = "${activity.findViewById<TextView>(R.id.news_zan_count).content.toInt() - 1}"
                        }
                    }
                }) { msg: String -> activity.toastError(msg) }
            }
        }
    }

}
