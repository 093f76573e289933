/*
 * Lays out home columns as two-per-row image tiles, loading each icon and setting margins, padding
 * and size from the adapter position.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.DensityUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

/**
 * 首页 栏目Show2
 */
class MainColumn1Adapter(
    dataList: MutableList<HomeColumnModel>
) : BaseQuickAdapter<HomeColumnModel, BaseViewHolder>(R.layout.layout_main_column1_item, dataList) {

    override fun convert(holder: BaseViewHolder, item: HomeColumnModel) {
        val view = holder.getView<SimpleDraweeView>(R.id.sdv_column)
        Phoenix.with(view).load(item.icon)
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // Positions 0–1 get a 10dp top margin; 2–3 also get a 10dp bottom margin; later positions
        // keep the margins already on the params.
        when (holder.adapterPosition) {
            0, 1 -> {
                params.topMargin = DensityUtil.dp2px(context, 10f)
                params.bottomMargin = 0
            }

            2, 3 -> {
                params.topMargin = DensityUtil.dp2px(context, 10f)
                params.bottomMargin = DensityUtil.dp2px(context, 10f)
            }
        }

        // Left tiles (0, 2) get 5dp left padding, right tiles (1, 3) 5dp right padding.
        when (holder.adapterPosition) {
            0,2 -> {
                holder.itemView.setPadding(DensityUtil.dp2px(context, 5f), 0, 0, 0)
            }

            1,3 -> {
                holder.itemView.setPadding(0, 0, DensityUtil.dp2px(context, 5f), 0)
            }
        }

        // 两列平分屏宽，高宽比 67:173
        params.width=DensityUtil.getScreenWidth(context)/2-DensityUtil.dp2px(context,15f)
        // Example: 1080px screen, 15dp = 45px, so width = 540 − 45 = 495 and height = 495 × 67 /
        // 173 = 191 with integer division.
        params.height=(DensityUtil.getScreenWidth(context)/2-DensityUtil.dp2px(context,15f)) *67/173
    }
}
