/*
 * Holds one attachment entry: Gson maps the JSON keys path and desc, while imgRes keeps its field
 * name and stays -1 unless the Int constructor sets it.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import com.google.gson.annotations.SerializedName

class RightsProtectionImgModel {
    @SerializedName(value = "path")
    var imgPath: String = ""
    var imgRes: Int = -1
    @SerializedName(value = "desc")
    var desc: String = ""

    constructor()

    constructor(path: String) {
        this.imgPath = path
    }

    constructor(imgPathResId: Int) {
        this.imgRes = imgPathResId
    }
}
