/*
 * Shows MyRightsProtectionFragment in the base layout's container and makes the right toolbar icon
 * an add button that opens SubmitRightsProtectionActivity. Taps on the icon are debounced using
 * the lastClickTime extension stored on the icon view.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.view.View
import android.widget.Checkable

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.module.column_rights_protection.MyRightsProtectionFragment
import com.gartatec.soft.gx.ghy.module.column_rights_protection.SubmitRightsProtectionActivity

/**
 * @description 我的反馈
*/

class MyFeedBackActivity : BaseActivityImpl() {

    override fun getContentRes(): Int {
        return R.layout.layout_my_feed_back
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun init() {
        setTitle("申请反馈")
        ivRight?.visibility = View.VISIBLE
        ivRight?.setImageResource(R.mipmap.my_rights_protection_add)

        // The container id comes from the base library's R, not this app's, so the inflated layout
        // must contain that id.
        supportFragmentManager.beginTransaction()
            .replace(com.custom.baselib.R.id.fl_container, MyRightsProtectionFragment())
            .commit()
        ivRight?.let { view ->
            // ignore repeated clicks within 800 ms
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // lastClickTime is updated only when a tap is accepted. For example, taps at 1000
                // and 1500 ms are 500 ms apart, so the second is dropped. A tap at 1900 ms is 900
                // ms after the accepted one and goes through. Checkable views bypass the delay.
                if (currentTimeMillis - view.lastClickTime > 800L || view is Checkable) {
                    view.lastClickTime = currentTimeMillis
                    SubmitRightsProtectionActivity.start(mContext, 20001)
                }
            }
        }
    }

    override fun initData() {
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

}
