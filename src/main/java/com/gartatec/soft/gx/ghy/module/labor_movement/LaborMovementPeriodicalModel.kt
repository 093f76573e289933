/*
 * Holds one grid item, either a year header or a periodical, and reports layoutType as itemType so
 * the adapter can pick a layout for it.
 */
package com.gartatec.soft.gx.ghy.module.labor_movement

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

class LaborMovementPeriodicalModel() : MultiItemEntity {
    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_DATA = 2
    }

    /**
     * The JSON key names are crossed over: "diff" fills year, and "year" fills name.
     */
    @SerializedName("diff")
    var year: String = ""
    var cover: String = ""

    @SerializedName(value = "year")
    var name: String = ""

    @SerializedName(value = "fileUrl")
    var detailUrl: String = ""
    var layoutType: Int = TYPE_DATA
    override val itemType: Int
        get() = layoutType
}
