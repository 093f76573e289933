/*
 * Serializable dictionary entry that Gson maps from dictValue, dictName, group_code and child,
 * with nested child entries. isSelect has no JSON mapping and starts false.
 */
package com.gartatec.soft.gx.ghy.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DictModel :Serializable{

    constructor()

    constructor(name: String) : this() {
        this.name = name
    }

    constructor(name: String, code: String) : this() {
        this.name = name
        this.code = code
    }

    var isSelect = false
    @SerializedName("group_code")
    var groupCode = ""
    @SerializedName("dictValue")
    var code = ""
    @SerializedName("dictName")
    var name = ""
    @SerializedName("child")
    var childList = mutableListOf<DictModel>()
}
