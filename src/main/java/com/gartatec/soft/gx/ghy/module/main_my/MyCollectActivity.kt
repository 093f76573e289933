package com.gartatec.soft.gx.ghy.module.main_my

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl

class MyCollectActivity : BaseActivityImpl() {

    override fun getContentRes(): Int {
        return R.layout.layout_my_collect
    }

    override fun isShowBack(): Boolean {
        return true
    }

    /**
     * Only the title is set; the content is just the static layout_my_collect, and no data is
     * requested.
     */
    override fun init() {
        setTitle("我的收藏")
    }

    override fun initData() {
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

}
