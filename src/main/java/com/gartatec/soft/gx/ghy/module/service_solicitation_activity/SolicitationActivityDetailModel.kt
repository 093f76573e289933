/*
 * Gson model for one activity's detail; @SerializedName maps server keys onto the Kotlin names the
 * code uses, and the flags and counters stay strings as received.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import com.gartatec.soft.gx.ghy.module.tab_main.BannerModel
import com.google.gson.annotations.SerializedName

class SolicitationActivityDetailModel {
    /**
     * 封面图
     */
    @SerializedName("coverPic")
    var coverList: List<BannerModel>? = null

    var actName: String = ""
    var shortProduce: String = ""

    var startTime: String = ""
    var endTime: String = ""

    @SerializedName("fullname")
    var unionName: String = ""
    var actPlace: String = ""
    var actContent: String = ""

    // 是否已经收藏
    @SerializedName("isFavorite")
    var isCollect: String = "0"

    // 收藏ID
    var favoriteId: String? = null

    // 是否已经点赞
    var isThumbUp: String = "0"

    // 点赞ID
    @SerializedName("thumbupId")
    var thumbId: String? = null

    @SerializedName("thumbupNum")
    var zanCount: String = ""

    @SerializedName("favoriteNum")
    var collectCount: String = ""

    @SerializedName("browseNum")
    var lookCount: String = ""

}
