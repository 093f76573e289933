/*
 * A placeholder screen that only sets its title and shows a back button; its data and error or
 * empty callbacks do nothing.
 */
package com.gartatec.soft.gx.ghy.ui.activity

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl

class WaitActivity : BaseActivityImpl() {

    override fun getContentRes(): Int = R.layout.layout_wait
    override fun isShowBack(): Boolean = true
    override fun init() {
        setTitle("敬请期待")
    }

    override fun initData() {
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }
}
