/*
 * Gson model for one activity list item, mapping server keys onto shorter display names.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import com.google.gson.annotations.SerializedName

class SolicitationActivityModel {
    var id: String = ""

    /**
     * 图片
     */
    @SerializedName("coverPic")
    var imgUrl: String = ""

    @SerializedName("actName")
    var title: String = ""

    @SerializedName("actPlace")
    var address: String = ""

    /**
     * 开始时间
     */
    @SerializedName("startTime")
    var time: String = ""
}
