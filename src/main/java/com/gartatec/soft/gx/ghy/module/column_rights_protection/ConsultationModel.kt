/*
 * Holds one consultation or reported question; Serializable lets the detail screen receive it as
 * an Intent extra.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import java.io.Serializable

class ConsultationModel : Serializable {
    var content = ""//问题内容
    var replyTime = ""//回复时间
    var createTime = ""//创建时间
    var replyContent = ""//回复内容
    var category = ""//问题所属类型
    var categoryName = ""//类型名称（用于列表页面显示）
    var status = 0
}
