/*
 * Binds each JzColumnModel to layout_jz_column_item: matrixIcon is loaded into the
 * SimpleDraweeView through Phoenix and matrixName is set as the title text. The adapter keeps the
 * list it was built with, which JzColumnListActivity shares as dataList.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class JzColumnListAdapter(dataList: MutableList<JzColumnModel>) :
    BaseQuickAdapter<JzColumnModel, BaseViewHolder>(
        R.layout.layout_jz_column_item,
        dataList
    ) {
    override fun convert(holder: BaseViewHolder, item: JzColumnModel) {
        Phoenix.with(holder.getView<SimpleDraweeView>(R.id.sdv)).load(item.matrixIcon)
        holder.setText(R.id.tv_title, item.matrixName)
    }

}
