/*
 * Binds rows of view type SHOW_TYPE_01 to layout_information_template01, which has a single cover
 * image. convert fills the title, date and two counts, and lets CommonUtils colour the title by
 * newsId. onClick greys the title, passes newsId to CommonUtils.setClickStatus and opens
 * NewsDetailActivity with the item's id, title and jumpUrl.
 */
package com.gartatec.soft.gx.ghy.module.information

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity

class InformationProvider1 : BaseItemProvider<InformationModel>() {
    override fun convert(helper: BaseViewHolder, item: InformationModel) {
        // An empty or null covers list loads null, which clears the cover a recycled row showed.
        try {
            // Any exception from the image load is caught and printed, so the text below is still
            // bound.
            Phoenix.with(helper.getView<SimpleDraweeView>(R.id.information_sdv))
                .load(item.newsCovers?.firstOrNull())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each count is shown with a fixed suffix appended. The look-count view displays
        // commentCount.
        helper.setText(R.id.information_title, item.newsTitle)
            .setText(R.id.information_date, item.updateTime)
            .setText(R.id.information_zan_count, item.newsZanCount + "赞")
            .setText(R.id.information_look_count, item.commentCount + "评")
        CommonUtils.setTextColor(helper.getView<TextView>(R.id.information_title), item.newsId)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: InformationModel, position: Int) {
        // Greys the bound row's title at once, without waiting for the list to rebind it.
        helper.setTextColor(R.id.information_title, Color.parseColor("#999999"))
        CommonUtils.setClickStatus(data.newsId)
        NewsDetailActivity.start(context, data.newsId, data.newsTitle, data.newsDetailUrl)
    }

    override val itemViewType: Int get() {
        return InformationModel.SHOW_TYPE_01
    }

    override val layoutId: Int get() {
        return R.layout.layout_information_template01
    }
}
