/*
 * Shows each JzChildModel as a list row, setting its name text and loading its image URL into the
 * row's drawee view.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class JzListAdapter(
    dataList: MutableList<JzModel.JzChildModel>
) : BaseQuickAdapter<JzModel.JzChildModel, BaseViewHolder>(R.layout.layout_jz_item, dataList) {

    /**
     * Same list object passed to the base adapter; in-place edits reach both, but assigning a new
     * list changes only this property.
     */
    var dataList =
        dataList

    override fun convert(holder: BaseViewHolder, item: JzModel.JzChildModel) {
        holder.setText(R.id.jz_name, item.name)
        Phoenix.with(holder.getView<SimpleDraweeView>(R.id.jz_sdv)).load(item.imgUrl)
    }
}
