/*
 * Binds a news item into the title-only row of template 05, which has no image and therefore no
 * cover loading. It fills title, date, like count and comment count and lets CommonUtils colour
 * the title from the newsId. A tap greys the title, records the newsId and opens
 * NewsDetailActivity. itemViewType SHOW_TYPE_05 routes items here.
 */
package com.gartatec.soft.gx.ghy.module.information

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity

//只有标题的样式
class InformationProvider5: BaseItemProvider<InformationModel>() {

    override fun convert(helper: BaseViewHolder, item: InformationModel) {
        helper.setText(R.id.information_title,item.newsTitle)
            .setText(R.id.information_date, item.updateTime)
            .setText(R.id.information_zan_count, item.newsZanCount.toString()+"赞")
            .setText(R.id.information_look_count, item.commentCount.toString()+"评")
        // Reapplied on every bind so recycled rows take the colour for their own newsId.
        CommonUtils.setTextColor(helper.getView(R.id.information_title), item.newsId)

    }

    override fun onClick(helper: BaseViewHolder, view: View, data: InformationModel, position: Int) {
        helper.setTextColor(R.id.information_title, Color.parseColor("#999999"));
        CommonUtils.setClickStatus(data.newsId)
        NewsDetailActivity.start(context, data.newsId,data.newsTitle,data.newsDetailUrl)
    }

    override val itemViewType: Int get() {
        return InformationModel.SHOW_TYPE_05
    }

    override val layoutId: Int get() {
        return R.layout.layout_information_template05
    }
}
