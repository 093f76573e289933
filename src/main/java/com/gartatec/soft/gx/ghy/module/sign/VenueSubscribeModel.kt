/*
 * Gson data holder for one venue reservation; the JSON keys named in the annotations fill
 * properties whose Kotlin names differ, such as venueName into title.
 */
package com.gartatec.soft.gx.ghy.module.sign

import com.google.gson.annotations.SerializedName

class VenueSubscribeModel {

    var id:String=""
    /**
     * Stored as one string, however many cover pictures the key's name suggests.
     */
    @SerializedName("coverPictures")
    var imgUrl:String=""
    //场馆名称
    @SerializedName("venueName")
    var title:String=""
    //场馆地址
    @SerializedName("address")
    var content:String=""
    //日期
    @SerializedName("reservationDate")
    var date:String=""
    //时间
    @SerializedName("phaseTime")
    var time:String=""
    //签到状态
    @SerializedName("signStatus")
    var status:String=""

}
