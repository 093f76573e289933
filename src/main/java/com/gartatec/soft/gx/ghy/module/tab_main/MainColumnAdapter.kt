/*
 * Binds home column entries to a labeled icon cell, loading the icon and padding the cell so the
 * first eight items form two spaced rows.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.DensityUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

/**
 * 首页 栏目
 */
class MainColumnAdapter(
    dataList: MutableList<HomeColumnModel>
) : BaseQuickAdapter<HomeColumnModel, BaseViewHolder>(R.layout.layout_main_column_item, dataList) {

    /**
     * Shares the base adapter's list; reassigning it leaves the adapter's data unchanged.
     */
    var dataList = dataList

    override fun convert(holder: BaseViewHolder, item: HomeColumnModel) {
        holder.getView<TextView>(R.id.tv_column).text = item.name
        Phoenix.with(holder.getView<SimpleDraweeView>(R.id.item_sdv)).load(item.icon)
        // Positions 0–3 get 10dp top padding, 4–7 get 10dp bottom padding; later positions keep
        // whatever padding the reused view already has.
        when (holder.adapterPosition) {

            0, 1, 2, 3 -> holder.itemView.setPadding(
                0,
                DensityUtil.dp2px(context, 10f),
                0,
                0
            )
            4, 5, 6, 7 -> holder.itemView.setPadding(
                0,
                0,
                0,
                DensityUtil.dp2px(context, 10f)
            )
        }

    }
}
