/*
 * Shows a screen with a back button whose only content is an InformationListFragment, created with
 * an empty first argument and isCollect = true. The activity loads no data itself and does nothing
 * on empty or error clicks.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.module.information.InformationListFragment

class MyCollectActivity : BaseActivityImpl() {

    override fun getContentRes(): Int {
        return R.layout.layout_my_collect
    }

    override fun isShowBack(): Boolean {
        return true
    }

    /**
     * The content is the user's collected articles, an InformationListFragment in collect mode.
     */
    override fun init() {
        setTitle("我的收藏")
        // replace swaps out whatever the container already holds, so running init again does not
        // stack a second list.
        supportFragmentManager.beginTransaction()
            .replace(R.id.ifm_container, InformationListFragment.newInstance("", isCollect = true)).commit()
    }

    override fun initData() {
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

}
