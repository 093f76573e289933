package com.gartatec.soft.gx.ghy.module.tab_main

import android.view.View
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.module.main_my.MyMsgTypeActivity

/**
 * Opens MyMsgTypeActivity through fragment.checkLogin. A targetView that is not a ConstraintLayout
 * makes the cast throw.
 */
class MainFragmentSingleClick6(
    private val targetView: View,
    private val time: Long, private val fragment: MainFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val resTime = System.currentTimeMillis()
        // Ignore repeated clicks within the time window, except for checkable views
        if (resTime - getLastClickTime(targetView) > time || targetView is Checkable) {
            // Recorded whether or not checkLogin runs its block, so repeat taps stay blocked for
            // time milliseconds.
            setLastClickTime(targetView, resTime)
            (targetView as ConstraintLayout).let {
                fragment.checkLogin {
                    fragment.start(MyMsgTypeActivity::class.java)
                }
            }
        }
    }
}
