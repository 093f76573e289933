/*
 * Serializable sign-in record for Gson. SerializedName maps the JSON keys signAddress, signDate
 * and longAndlat to properties, which default to empty strings and 0.
 */
package com.gartatec.soft.gx.ghy.module.main_scan

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 签到 信息
 */
class SignInfo : Serializable {
    var id: String = ""

    @SerializedName("signAddress")
    var address: String = ""

    @SerializedName("signDate")
    var date: String = ""

    @SerializedName("longAndlat")
    var latitudeAndLongitude: String = ""

    var signStatus: Int = 0
}
