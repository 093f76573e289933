/*
 * Holds one solicitation's detail as Gson parses it from JSON, with @SerializedName mapping JSON
 * keys onto the properties and a nested class for each manuscript entry; both classes are
 * Serializable.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DraftSolicitationDetailModel : Serializable {
    /**
     * String fields default to empty, so a key missing from the JSON leaves "" rather than null.
     */
    var id: String = ""

    @SerializedName("essayTitle")
    var detailTitle: String = ""

    @SerializedName("essayNum")
    var detailCount: String = ""

    @SerializedName("startTime")
    var detailStartTime: String = ""

    @SerializedName("endTime")
    var detailEndTime: String = ""

    @SerializedName("deptName")
    var detailUnionName: String = ""

    @SerializedName("essayDescription")
    var detailContent: String = ""

    @SerializedName("essayContent")
    var detailDesc: String = ""

    @SerializedName("essayStatus")
    var detailStatus: String = ""

    @SerializedName("pageViews")
    var lookCount: String = ""

    var typeName: String = ""

    /**
     * Stays null when the JSON has no manuscript list, so callers must handle null as well as an
     * empty list.
     */
    var manuscriptList: List<DraftSolicitationDetailManuscript>? = null

    /**
     * Fields without annotations, such as title and status, use their own names as JSON keys.
     */
    class DraftSolicitationDetailManuscript : Serializable {
        var title: String = ""

        @SerializedName("createName")
        var name: String = ""

        var status: String = ""

        @SerializedName("check_date")
        var date: String = ""
    }
}
