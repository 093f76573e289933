/*
 * Binds each InformationModel into a grid cell showing its title, read count with a 阅读量 suffix and
 * a cover image sized from the screen width. A cover loading error is printed and does not stop
 * the binding. Padding alternates by position, so the two columns stay clear of the screen edges.
 */
package com.gartatec.soft.gx.ghy.module.information

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.DensityUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.dpi

/**
 * @Description：资讯
 */
class HomeInformationAdapter(context: Context, dataList: MutableList<InformationModel>) : BaseQuickAdapter<InformationModel, BaseViewHolder>(R.layout.layout_home_information_item, dataList) {

    override fun convert(holder: BaseViewHolder, item: InformationModel) {
        holder.setText(R.id.information_title, item.newsTitle)
            .setText(R.id.tv_read_count, "${item.newsLookCount}阅读量")
        val sdv = holder.getView<SimpleDraweeView>(R.id.information_sdv)
        // The width is half the screen minus 15 dpi units. With a 1080 px screen and a dpi of 3,
        // that is 540 - 45 = 495 px. The height below keeps a 173:114 ratio, so 495 * 114 / 173 =
        // 326 after integer division.
        sdv.layoutParams.width = DensityUtil.getScreenWidth(context) / 2 - dpi * 15
        sdv.layoutParams.height = (DensityUtil.getScreenWidth(context) / 2 - dpi * 15) * 114 / 173
        try {
            // An empty cover list loads no address, which clears the cover a recycled row showed.
            Phoenix.with(sdv).load(item.newsCovers?.firstOrNull())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        CommonUtils.setTextColor(holder.getView<TextView>(R.id.information_title), item.newsId)

        if (holder.adapterPosition % 2 == 0) {
            holder.itemView.setPadding(5 * dpi, 0, 0, 0)
        } else {
            holder.itemView.setPadding(0, 0, 5 * dpi, 0)
        }
    }
}
