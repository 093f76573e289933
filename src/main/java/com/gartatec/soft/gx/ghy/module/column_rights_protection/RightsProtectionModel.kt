/*
 * Holds one submitted form as a Gson-mapped bean. Each annotated property is read from or written
 * to the JSON key named in its @SerializedName, and unannotated properties use their own Kotlin
 * names. Contacts map to RightsProtectionPeopleModel entries, and three separate lists hold
 * RightsProtectionImgModel entries.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import com.google.gson.annotations.SerializedName

class RightsProtectionModel {
    var id = ""
    @SerializedName("type")
    var formType = 1

    @SerializedName("cause")
    var typeReason = ""
    /**
     * Starts at -1, which is outside any zero-based list index, until code assigns a position;
     * shapePos and peoplePos follow the same pattern.
     */
    var reasonPos = -1

    @SerializedName("shape")
    var typeShape = ""
    var shapePos = -1

    @SerializedName("personType")
    var typePeople = ""
    var peoplePos = -1

    @SerializedName("name")
    var sqr = ""

    @SerializedName("certificateNum")
    var sfZh = ""

    @SerializedName("sexName")
    var xb = ""
    @SerializedName("birthday")
    var csNy = ""

    @SerializedName("nationName")
    var mz = ""
    /**
     * mz and mzCode keep a name and a code side by side, under "nationName" and "nation".
     */
    @SerializedName("nation")
    var mzCode = ""

    @SerializedName("mobile")
    var lxDh = ""

    @SerializedName("domicilePlace")
    var hjd = ""

    @SerializedName("occupation")
    var zy = ""
    @SerializedName("workUnit")
    var gzDw = ""

    @SerializedName("address")
    var zsd = ""
    @SerializedName("unitAddress")
    var ygSzd = ""

    @SerializedName("monthlyIncome")
    var sqrYpjSr = ""
    @SerializedName("familyMonthlyAvgIncome")
    var sqrJtRjSr = ""

    @SerializedName("homeAddress")
    var jtZz = ""

    @SerializedName("zipCode")
    var yb = ""

    @SerializedName("tel")
    var jtDh = ""

    @SerializedName("familyNumber")
    var jtRs = ""
    @SerializedName("familyMonthlyIncome")
    var jtYsr = ""
    @SerializedName("familyIncomeCondition")
    var jtSrQk = ""

    /**
     * Starts as an empty list rather than null, so entries can be added without a null check.
     */
    @SerializedName("contacts")
    var peopleList: MutableList<RightsProtectionPeopleModel> = mutableListOf()

    @SerializedName("caseReason")
    var aqJsqLy = ""


    /**
     * The three image lists map, in order, to the keys "residenceBooklet", "income" and
     * "evidence".
     */
    @SerializedName("residenceBooklet")
    var imgList1: MutableList<RightsProtectionImgModel> = mutableListOf()

    @SerializedName("income")
    var imgList2: MutableList<RightsProtectionImgModel> = mutableListOf()

    @SerializedName("evidence")
    var imgList3: MutableList<RightsProtectionImgModel> = mutableListOf()

}
