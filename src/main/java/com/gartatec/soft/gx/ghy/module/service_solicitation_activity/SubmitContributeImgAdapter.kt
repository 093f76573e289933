/*
 * Binds image slots for a contribution form in a grid of up to three images.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class SubmitContributeImgAdapter(list: MutableList<SubmitContributeImgModel>) :
    BaseQuickAdapter<SubmitContributeImgModel, BaseViewHolder>(R.layout.layout_submit_contribute_img_item, list) {

    override fun convert(holder: BaseViewHolder, item: SubmitContributeImgModel) {
        // Slots with an empty path act as the add button; with count 1 the label reads the add
        // prompt over "1/3".
        if (item.imgPath.isEmpty()) {
            // Both branches set all three views, because recycled holders keep the previous item's
            // state.
            holder.setVisible(R.id.item_empty_group, true).setGone(R.id.item_sdv, true)
                .setGone(R.id.item_close, true).setText(R.id.item_count, "添加照片\n" + item.count + "/3")
        } else {
            holder.setVisible(R.id.item_empty_group, false).setGone(R.id.item_sdv, false)
                .setGone(R.id.item_close, false)
            Phoenix.with(holder.getView<SimpleDraweeView>(R.id.item_sdv)).load(item.imgPath)
        }
    }
}
