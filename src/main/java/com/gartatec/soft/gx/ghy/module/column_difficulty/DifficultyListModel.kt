/*
 * Gson model for one month. SerializedName maps the JSON keys that differ from field names, and
 * every field starts empty, so an absent key leaves a blank value.
 */
package com.gartatec.soft.gx.ghy.module.column_difficulty

import com.google.gson.annotations.SerializedName

class DifficultyListModel {
    @SerializedName("monthDate")
    var month: String = ""

    @SerializedName("diffcultList")
    var childList: MutableList<ChildModel> = mutableListOf()

    class ChildModel {
        var batchname: String = ""
        var payTime: String = ""
        var payNum: String = ""
        var helpType: String = ""

        @SerializedName("sourcetype")
        var sourceType: String = ""
    }
}
