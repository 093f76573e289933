/*
 * Handles taps on the news detail screen's collect control. A throttled tap runs
 * MyUtils.doIfmZanOrCollect with type 3 and the current resId, inside activity.checkLogin. The
 * result code decides how the screen changes: 200 shows the selected icon and raises the displayed
 * count by one, and 201 shows the normal icon and lowers it by one. Both codes also post an
 * EventType on the default EventBus.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.content
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.EventType

import org.greenrobot.eventbus.EventBus

class CollectClickListener (
    private val view: View,
    private val interval:Long,
    private val activity: NewsDetailActivity
): View.OnClickListener{


    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // The last accepted time is stored on the constructor's view, not on v. With interval 1000
        // and a last tap at 5000, a tap at 5800 gives 800, which is not above 1000, so it is
        // dropped. Checkable views skip the check entirely.
        if ((currentTimeMillis - view.lastClickTime > interval || view is Checkable)) {
            view.lastClickTime = currentTimeMillis
            activity.checkLogin{
                MyUtils.doIfmZanOrCollect(activity, activity.resId, 3, { code, msg ->
                    activity.toastNormal(msg)
                    when (code) {
                        200 -> {
                            activity.findViewById<ImageView>(R.id.news_collect)
                                .setImageResource(R.mipmap.news_icon_collection_sel)
                            activity.findViewById<TextView>(R.id.news_collect_count)
                                .text = "${activity.findViewById<TextView>(R.id.news_collect_count).content.toInt() + 1}"
                            EventBus.getDefault().post(
                                EventType(
                                    MyConstants.IFM_COLLECT_CODE
                                )
                            )
                        }

                        201 -> {
                            activity.findViewById<ImageView>(R.id.news_collect)
                                .setImageResource(R.mipmap.news_icon_collection_nor)
                            activity.findViewById<TextView>(R.id.news_collect_count)
                                .text = "${activity.findViewById<TextView>(R.id.news_collect_count).content.toInt() - 1}"
                            EventBus.getDefault().post(
                                EventType(
                                    MyConstants.IFM_COLLECT_CODE
                                )
                            )
                        }
                    }
                }) { msg: String -> activity.toastError(msg) }
            }
        }
    }

}
