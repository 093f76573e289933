/*
 * Holds one information item, which Gson fills from the list response by mapping its JSON keys
 * onto renamed properties. The SHOW_TYPE constants are the view-type values that the item
 * providers return.
 */
package com.gartatec.soft.gx.ghy.module.information

import com.google.gson.annotations.SerializedName

class InformationModel {

    @SerializedName("infoType")
    var infoType = 0

    @SerializedName("browseNum")
    var newsLookCount = ""

    @SerializedName("covers")
    var newsCovers: Array<String>? = null


    @SerializedName("templateType")
    var showType = 0

    @SerializedName("id")
    var newsId = ""

    @SerializedName("thumbsUpNum")
    var newsZanCount = ""

    @SerializedName("jumpUrl")
    var newsDetailUrl = ""

    /**
     * If the key is missing from the JSON, Gson keeps this default, so the count reads 0 instead
     * of blank.
     */
    @SerializedName("commentNum")
    var commentCount = "0"

    @SerializedName("title")
    var newsTitle = ""

    @SerializedName("publishedTime")
    var updateTime = ""


    companion object {
        /**
         * The names do not follow the values: SHOW_TYPE_02 is 3 and SHOW_TYPE_03 is 2, so refer to
         * the constant rather than its number.
         */
        const val SHOW_TYPE_01 = 1
        const val SHOW_TYPE_02 = 3
        const val SHOW_TYPE_03 = 2
        const val SHOW_TYPE_04 = 0
        const val SHOW_TYPE_05 = 4
    }

}
