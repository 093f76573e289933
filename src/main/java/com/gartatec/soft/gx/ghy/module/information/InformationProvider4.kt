/*
 * Renders news items of SHOW_TYPE_04 with layout template04, filling cover, title, date and counts
 * in the same way as the other information providers. Clicking greys the title, saves the clicked
 * newsId via CommonUtils and starts NewsDetailActivity with id, title and detail URL. Because
 * convert reapplies the colour from the newsId, the grey title persists after the row is recycled
 * and bound again.
 */
package com.gartatec.soft.gx.ghy.module.information

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity

class InformationProvider4: BaseItemProvider<InformationModel>() {

    override fun convert(helper: BaseViewHolder, item: InformationModel) {
        // Image errors are caught and printed so that binding of the text continues.
        try {
            // An empty cover list loads null, which clears the cover a recycled row showed.
            Phoenix.with( helper.getView<SimpleDraweeView>(R.id.information_sdv)).load(item.newsCovers?.firstOrNull())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        helper.setText(R.id.information_title,item.newsTitle)
            .setText(R.id.information_date, item.updateTime)
            .setText(R.id.information_zan_count, item.newsZanCount.toString()+"赞")
            .setText(R.id.information_look_count, item.commentCount.toString()+"评")
        CommonUtils.setTextColor(helper.getView(R.id.information_title), item.newsId)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: InformationModel, position: Int) {
        helper.setTextColor(R.id.information_title, Color.parseColor("#999999"));
        // The status is stored before the detail screen starts, so returning to the list binds the
        // title grey.
        CommonUtils.setClickStatus(data.newsId)
        NewsDetailActivity.start(context, data.newsId,data.newsTitle,data.newsDetailUrl)
    }

    override val itemViewType: Int get() {
        return InformationModel.SHOW_TYPE_04
    }

    override val layoutId: Int get() {
        return R.layout.layout_information_template04
    }
}
