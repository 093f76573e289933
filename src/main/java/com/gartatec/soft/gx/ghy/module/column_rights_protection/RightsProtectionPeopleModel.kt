/*
 * Describes one entry of the form's contacts list. Gson maps each property to the key in its
 * annotation, and every value starts as an empty string.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import com.google.gson.annotations.SerializedName

class RightsProtectionPeopleModel {
    @SerializedName("name")
    var xm = ""
    @SerializedName("age")
    var nl = ""
    @SerializedName("relationName")
    var ybrGx = ""
    @SerializedName("relation")
    var ybrGxCode = ""
    @SerializedName("unit")
    var dwMc = ""
    @SerializedName("tel")
    var lxFs = ""
    @SerializedName("monthlyIncome")
    var ysr = ""
}
