/*
 * Binds each RightsProtectionImgModel to a list item. Items with a path show a 100 dp square
 * Fresco image and their description, and items without one have the item's visible group hidden.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.DensityUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class RightsProtectionImgAdapter(dataList: MutableList<RightsProtectionImgModel>) :
    BaseQuickAdapter<RightsProtectionImgModel, BaseViewHolder>(
        R.layout.layout_rights_protection_img_item, dataList
    ) {
    override fun convert(holder: BaseViewHolder, item: RightsProtectionImgModel) {
        // An item built from a resource id keeps an empty imgPath and lands in the hidden branch;
        // imgRes is never read here.
        if (item.imgPath.length > 0) {
            holder.setGone(R.id.visible_group, false)
            Phoenix.with(holder.getView<SimpleDraweeView>(R.id.item_sdv))
                .setWidth(DensityUtil.dp2px(context, 100f))
                .setHeight(DensityUtil.dp2px(context, 100f))
                .load(item.imgPath)

            holder.setText(R.id.item_desc, item.desc)
        } else {
            holder.setGone(R.id.visible_group, true)
        }
    }
}
