/*
 * Holds one work entry parsed by Gson and passed around as Serializable. @SerializedName maps the
 * server keys onto the local names.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WorksListItemModel:Serializable {
    var id:String=""
    @SerializedName("coverPic")
    var img:String=""
    var title:String=""
    var content:String=""
    @SerializedName("avatar")
    var headImg:String=""
    @SerializedName("realName")
    var name:String=""
    @SerializedName("thumbNum")
    var zanCount:String="0"
    var status:String=""
    @SerializedName("createTime")
    var time:String=""
    /**
     * Read by WorksListAdapter, where "1" shows the liked icon.
     */
    @SerializedName("isThumbUp")
    var isZan:String="0"
    /**
     * The only nullable field.
     */
    @SerializedName("thumbupId")
    var thumbId:String?=null
    var createUser:String=""
}
