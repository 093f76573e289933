/*
 * Lists the columns that are not yet registered, each shown with a "+" before its name. It uses
 * the same row layout as the registered adapter.
 */
package com.gartatec.soft.gx.ghy.module.main_information

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class ColumnEditUnRegisterAdapter(dataList: MutableList<IfmColumnModel>) : BaseQuickAdapter<IfmColumnModel, BaseViewHolder>(R.layout.layout_column_register_item, dataList) {
    override fun convert(holder: BaseViewHolder, item: IfmColumnModel) {
        // Delete is hidden on every row here.
        holder.setText(R.id.item_tv, "+" + item.name)
            .setGone(R.id.item_delete, true)
    }
}
