/*
 * Debounces clicks on one view and, once a click gets through, hands the fragment's login check a
 * block that starts the message-type screen.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import android.view.View
import android.widget.Checkable
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.module.main_my.MyMsgTypeActivity

/**
 * Opens MyMsgTypeActivity through fragment.checkLogin.
 */
class MsgTypeClickListener(
    private val targetView: View,
    private val time: Long, private val fragment: MainFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val resTime = System.currentTimeMillis()
        // Ignore repeated clicks within the time window, except for checkable views
        if (resTime - getLastClickTime(targetView) > time || targetView is Checkable) {
            // The time is stored before the login check, so a click that the check stops still
            // starts a new window.
            setLastClickTime(targetView, resTime)
            fragment.checkLogin {
                fragment.start(MyMsgTypeActivity::class.java)
            }
        }
    }
}
