/*
 * Binds each MsgTypeModel to a category row. Phoenix loads the icon into item_sdv, and the row
 * shows the name, the latest unread title, the date and an unread badge.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class MsgTypeAdapter(dataList: MutableList<MsgTypeModel>) : BaseQuickAdapter<MsgTypeModel, BaseViewHolder>(R.layout.layout_msg_type_item, dataList) {
    override fun convert(holder: BaseViewHolder, item: MsgTypeModel) {
        Phoenix.with(holder.getView<SimpleDraweeView>(R.id.item_sdv)).load(item.icon)
        // The badge text is always set but hidden when unReadCount is zero or less. For example, 3
        // shows "3" while 0 hides the badge.
        holder.setText(R.id.item_title, item.name)
                .setText(R.id.item_content, item.content)
                .setText(R.id.item_date,item.date)
                .setText(R.id.item_unread_count, item.unReadCount.toString())
                .setGone(R.id.item_unread_count, item.unReadCount <= 0)
    }

}
