/*
 * Shows the registered column names in a draggable list and hides the delete control on the first
 * row only. Drag handling comes from the custom module this adapter returns.
 */
package com.gartatec.soft.gx.ghy.module.main_information

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class ColumnEditRegisterAdapter(dataList: MutableList<IfmColumnModel>) :
    BaseQuickAdapter<IfmColumnModel, BaseViewHolder>(R.layout.layout_column_register_item, dataList),
    DraggableModule {

    override fun convert(holder: BaseViewHolder, item: IfmColumnModel) {
        holder.setText(R.id.item_tv, item.name)
        // The position is read when the row is bound. The first-row rule therefore follows
        // whichever row was bound most recently at index 0.
        if (holder.adapterPosition == 0) {
            holder.setGone(R.id.item_delete, true)
        } else {
            holder.setGone(R.id.item_delete, false)
        }
    }

    /**
     * Replaces the library's default draggable module with MyDraggableModule.
     */
    override fun addDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseDraggableModule {
        return MyDraggableModule(baseQuickAdapter)
    }

}
