/*
 * Holds one draft solicitation entry parsed by Gson, with the server's field names mapped onto
 * title, organization and status.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import com.google.gson.annotations.SerializedName

class DraftSolicitationListModel {
   var id : String =""

    @SerializedName("essayTitle")
   var title : String = ""

    @SerializedName("deptName")
   var publishCompany : String = ""

    @SerializedName("essayStatus")
   var status : String = "" // 0：即将开始 1：征稿中 2：征稿结束
}
