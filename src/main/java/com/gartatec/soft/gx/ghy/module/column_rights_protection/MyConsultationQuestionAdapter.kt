/*
 * Binds each ConsultationModel to one row showing its category name, content and creation time.
 * The type from the fragment sets the row icon: 1 gets the consultation icon, and any other value
 * gets the question icon.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class MyConsultationQuestionAdapter(dataList: MutableList<ConsultationModel>, private val type: Int) :
    BaseQuickAdapter<ConsultationModel, BaseViewHolder>(
        R.layout.layout_my_consultation_item,
        dataList
    ) {
    override fun convert(holder: BaseViewHolder, item: ConsultationModel) {
        holder.setImageResource(R.id.left_iv, if (1 == type) R.mipmap.my_consultation_icon else R.mipmap.my_question_icon)
            .setText(R.id.item_title, item.categoryName)
            .setText(R.id.item_content, item.content)
            .setText(R.id.item_date, item.createTime)
    }

}
