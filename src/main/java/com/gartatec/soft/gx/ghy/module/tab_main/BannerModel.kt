/*
 * Gson model for one home banner; JSON key jumpUrl fills detailUrl, other fields match by name.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import com.google.gson.annotations.SerializedName

/**
 * 首页banner模型
 */
class BannerModel {
    var loginFlag = 0
    var id = ""
    var cover = ""

    @SerializedName("jumpUrl")
    var detailUrl = ""
    var title = ""
    var realLink = ""
    var sdkType = ""
}
