/*
 * Hosts IfmMainFragment inside the base layout's container, with the title bar hidden and no back
 * button. Its data and empty or error callbacks do nothing.
 */
package com.gartatec.soft.gx.ghy.module.main_information

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl

class IfmMainActivity : BaseActivityImpl() {
    override fun init() {
        setTitleVisible(false)

        // commitAllowingStateLoss lets the replace go through even after state is saved, though
        // the change can then be lost on restore.
        supportFragmentManager.beginTransaction().replace(com.custom.baselib.R.id.fl_container, IfmMainFragment()).commitAllowingStateLoss()
    }

    override fun getContentRes(): Int {
        return R.layout.layout_information
    }

    override fun initData() {

    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {
    }

    override fun isShowBack(): Boolean {
        return false
    }


}
