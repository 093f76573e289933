/*
 * Gson model for one region: its name, its adcode, and the nested regions under "districts",
 * forming a tree.
 */
package com.gartatec.soft.gx.ghy.module.main_location

import com.google.gson.annotations.SerializedName

class CityModel {

    //地区名称
    @SerializedName("name")
    var cityName: String = ""

    @SerializedName("adcode")
    var cityCode: String = ""

    @SerializedName("districts")
    var childList: MutableList<CityModel> = ArrayList<CityModel>()
}
