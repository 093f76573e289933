/*
 * Gson model for a district lookup reply: status, info, infocode, and the top-level regions under
 * "districts".
 */
package com.gartatec.soft.gx.ghy.module.main_location

import com.google.gson.annotations.SerializedName

class CityResponse {
    var status: String = ""

    var info: String = ""

    @SerializedName("infocode")
    var infoCode: String = ""

    @SerializedName("districts")
    var childList: MutableList<CityModel> = ArrayList<CityModel>()
}
