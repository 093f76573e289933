/*
 * Gson model for one titled group holding child entries, each with display name, image URL and
 * code.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import com.google.gson.annotations.SerializedName

class JzModel {
    @SerializedName("title")
    var name: String = ""
    /**
     * Defaults to TYPE_HEADER; TYPE_CONTENT is the only other declared value.
     */
    var showType: Int = TYPE_HEADER

    @SerializedName("list")
    var childList: MutableList<JzChildModel> = ArrayList()

    class JzChildModel {
        @SerializedName("fullname")
        var name = ""

        @SerializedName("url")
        var imgUrl = ""

        @SerializedName("id")
        var code = ""

    }

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_CONTENT = 2
    }
}
