/*
 * Binds each MsgModel to a layout_msg_item row, putting its date, title and desc into the
 * item_date, item_content and item_desc text views.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class MsgAdapter(dataList: MutableList<MsgModel>) : BaseQuickAdapter<MsgModel, BaseViewHolder>(R.layout.layout_msg_item, dataList) {
    override fun convert(holder: BaseViewHolder, item: MsgModel) {
        holder.setText(R.id.item_date, item.date)
                .setText(R.id.item_content, item.title)
                .setText(R.id.item_desc, item.desc)
    }

}
