/*
 * Shows a list of TeamConsultChild entries, one layout_team_consult_item row each, with the
 * entry's name as the row title.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class TeamConsultAdapter(dataList: MutableList<TeamConsultChild>) :
    BaseQuickAdapter<TeamConsultChild, BaseViewHolder>(R.layout.layout_team_consult_item, dataList) {

    /**
     * Only item_title is filled; fileUrl is not shown in the row.
     */
    override fun convert(holder: BaseViewHolder, item: TeamConsultChild) {
        holder.setText(R.id.item_title, item.name)
    }
}
