package com.gartatec.soft.gx.ghy.module.tab_main

import com.gartatec.soft.gx.ghy.common.MyUtils

object AppConfig {

    /**
     * 首页栏目 500 的 H5 页面, on the H5 domain of the current environment.
     */
    val HandPrize: String
        get() = MyUtils.getH5Url("handPrize")
}
