/*
 * Debounces taps on targetView, then opens the collection H5 page in NewsDetailActivity, but only
 * from inside the block handed to fragment.checkLogin.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import android.view.View
import android.widget.Checkable
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity

/**
 * Opens the collection page through fragment.checkLogin.
 */
class CollectionClickListener(
    private val targetView: View,
    private val time: Long,
    private val fragment: MainFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Wall-clock milliseconds, compared with the stamp left by the last accepted tap.
        val resTime = System.currentTimeMillis()
        // Ignore repeated clicks within the time window, except for checkable views
        if (resTime - getLastClickTime(targetView) > time || targetView is Checkable) {
            // Stamped before checkLogin, so the time window starts even when checkLogin never runs
            // the block.
            setLastClickTime(targetView, resTime)
            fragment.checkLogin {
                NewsDetailActivity.start(fragment.mContext,"","我的收藏",MyUtils.getH5Url("myInfo/collection"))
            }
        }
    }
}
