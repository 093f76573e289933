/*
 * Shows each draft solicitation as a list row with its title, its publishing organization and a
 * status label. The label's text and color are chosen from the status code.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class DraftSolicitationListAdapter(dataList:MutableList<DraftSolicitationListModel>)
     : BaseQuickAdapter<DraftSolicitationListModel, BaseViewHolder>(R.layout.layout_draft_solicitation_item, dataList) {
    override fun convert(holder: BaseViewHolder, item: DraftSolicitationListModel) {
        holder.setText(R.id.tv_title, item.title)
                .setText(R.id.tv_company, "发布组织：${item.publishCompany}")

        // Only the codes "0", "1" and "2" set the label, meaning upcoming, open for submissions
        // and ended. Any other value leaves tv_status as it was, so a recycled row keeps the
        // previous item's label.
        when (item.status) {
            "0" ->{
                holder.setText(R.id.tv_status,"即将开始")
                        .setTextColor(R.id.tv_status,Color.parseColor("#F5A623"))
            }
            "1" ->{
                holder.setText(R.id.tv_status,"征稿中")
                        .setTextColor(R.id.tv_status,Color.parseColor("#60B7FF"))
            }
            "2" ->{
                holder.setText(R.id.tv_status,"征稿结束")
                        .setTextColor(R.id.tv_status, Color.parseColor("#999999"))
            }
        }
    }

}
