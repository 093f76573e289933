/*
 * Binds each activity model to an item row, filling the title, time and address text and loading
 * imgUrl into the image view with Phoenix. The adapter holds the same mutable list that the
 * activity fills and clears.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class SolicitationActivityAdapter(var list:MutableList<SolicitationActivityModel>): BaseQuickAdapter<SolicitationActivityModel,BaseViewHolder>(
    R.layout.layout_solicatation_activity_item,
    list
) {
    override fun convert(holder: BaseViewHolder, item: SolicitationActivityModel) {
        holder.setText(R.id.item_title,item.title)
            .setText(R.id.item_time,item.time)
            .setText(R.id.item_address,item.address)

        // The cast only works if item_sdv is a SimpleDraweeView in the item layout; otherwise it
        // throws a ClassCastException.
        Phoenix.with(holder.getView(R.id.item_sdv) as SimpleDraweeView).load(item.imgUrl)
    }
}
