/*
 * Binds each ColumnModel to a layout_my_item row, showing its name in tvTitle with its imgRes
 * drawable on the left.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.model.ColumnModel

class MyListAdapter(dataList: MutableList<ColumnModel>) :
    BaseQuickAdapter<ColumnModel, BaseViewHolder>(R.layout.layout_my_item, dataList) {

    override fun convert(holder: BaseViewHolder, item: ColumnModel) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        // setCompoundDrawables uses the drawable's existing bounds, so the icon shows only if
        // getResDrawable returned it with bounds set.
        tvTitle.setCompoundDrawables(CommonUtils.getResDrawable(context, item.imgRes), null, null, null)
        tvTitle.text = item.name
    }
}
