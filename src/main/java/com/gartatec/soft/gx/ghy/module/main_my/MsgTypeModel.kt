/*
 * Gson model for one message category, mapping category_id, create_time, unRead_title and
 * unRead_count onto its fields.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import com.google.gson.annotations.SerializedName

class MsgTypeModel {
    @SerializedName("category_id")
    var id: String = ""
    @SerializedName("create_time")
    var date: String=""
    var name: String=""
    var icon: String=""
    @SerializedName("unRead_title")
    var content: String=""
    @SerializedName("unRead_count")
    var unReadCount: Int = 0
}
