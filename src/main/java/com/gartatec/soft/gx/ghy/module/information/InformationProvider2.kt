/*
 * Binds rows of view type SHOW_TYPE_02, value 3, to layout_information_template02, which has three
 * cover images. Text binding and click handling are the same as in InformationProvider1; only the
 * image binding differs.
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

class InformationProvider2 : BaseItemProvider<InformationModel>() {


    override fun convert(helper: BaseViewHolder, item: InformationModel) {

        helper.setText(R.id.information_title, item.newsTitle)
            .setText(R.id.information_date, item.updateTime)
            .setText(R.id.information_zan_count, item.newsZanCount + "赞")
            .setText(R.id.information_look_count, item.commentCount + "评")
        // Runs on every bind, so a recycled row gets the colour that matches this item's newsId
        // instead of keeping the previous item's colour.
        CommonUtils.setTextColor(helper.getView<TextView>(R.id.information_title), item.newsId)

        // A missing cover loads null, which clears the image a recycled row showed there.
        try {
            // getOrNull keeps short arrays from throwing. With two covers, sdv1 and sdv2 show
            // images and sdv3 loads null; covers past index 2 are ignored. All three loads share
            // one try, so an exception on an earlier load skips the later ones.
            Phoenix.with(helper.getView<SimpleDraweeView>(R.id.information_sdv1))
                .load(item.newsCovers?.getOrNull(0))
            Phoenix.with(helper.getView<SimpleDraweeView>(R.id.information_sdv2))
                .load(item.newsCovers?.getOrNull(1))
            Phoenix.with(helper.getView<SimpleDraweeView>(R.id.information_sdv3))
                .load(item.newsCovers?.getOrNull(2))

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(helper: BaseViewHolder, view: View, data: InformationModel, position: Int) {
        // Greys the title right away, then passes newsId to CommonUtils.setClickStatus, which
        // convert also reads through setTextColor on later binds.
        helper.setTextColor(R.id.information_title, Color.parseColor("#999999"))
        CommonUtils.setClickStatus(data.newsId)
        // Opens the detail screen with the id, title and jumpUrl of the clicked item.
        NewsDetailActivity.start(context, data.newsId, data.newsTitle, data.newsDetailUrl)
    }

    override val itemViewType: Int get() {
        return InformationModel.SHOW_TYPE_02
    }

    override val layoutId: Int get() {
        return R.layout.layout_information_template02
    }
}
