/*
 * Gson model of one rights-protection record; SerializedName maps JSON keys such as support_shape
 * and audit_comment onto Kotlin names, and each field keeps its default when its key is absent.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import com.google.gson.annotations.SerializedName

class RightsProtection {
    var id: String = ""

    @SerializedName(value = "support_shape")
    var supportShape: String = ""

    @SerializedName(value = "shapeName")
    var supportShapeName: String = ""

    /**
     * The list fragment treats "1" as resubmittable and any other value as read-only.
     */
    var status: String = ""

    @SerializedName(value = "createTime")
    var date: String = ""

    var icon: String = ""

    @SerializedName(value = "current_status")
    var statusName: String = ""

    @SerializedName(value = "audit_comment")
    var auditComment: String = ""

    @SerializedName("commitFlag")
    var commitFlag = 1

    var name: String = ""
    var phone: String = ""
    var doMain: String = ""
}
