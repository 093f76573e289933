/*
 * Fills one card of the works list from a WorksListItemModel. It sizes the card and cover image
 * from the screen width, then sets the texts and loads the avatar and cover through Phoenix. It
 * shows the body text with image fragments removed, and picks the like icon from isZan.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.widget.TextView
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.DensityUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.StringUtils

class WorksListAdapter(list: MutableList<WorksListItemModel>):BaseQuickAdapter<WorksListItemModel,BaseViewHolder>(
    R.layout.layout_works_list_item,list) {
    override fun convert(holder: BaseViewHolder, item: WorksListItemModel) {
        // Half the screen width minus 30 px, e.g. a 1080 px screen gives 540 - 30 = 510 px.
        val width=DensityUtil.getScreenWidth(context)/2-30
        holder.getView<CardView>(R.id.works_list_item_parent).layoutParams.width=width
        // Cover height keeps a 163:122 ratio with integer division, e.g. 510 * 122 / 163 = 381.
        holder.getView<SimpleDraweeView>(R.id.item_sdv).layoutParams.height=width*122/163
        holder.setText(R.id.item_title,item.title)
            .setText(R.id.item_name,item.name)
            .setText(R.id.item_zan_count,item.zanCount?:"0")
        Phoenix.with(holder.getView<SimpleDraweeView>(R.id.item_head)).load(item.headImg)
        Phoenix.with(holder.getView<SimpleDraweeView>(R.id.item_sdv)).load(item.img)

        val content=item.content
        val cutContent=StringUtils.cutStringByImgTag(content?:"")
        val builder = StringBuilder()
        cutContent?.forEach {
            // Keeps only fragments with neither "<img" nor "src=", so the preview shows the text
            // alone.
            if (!it.contains("<img") && !it.contains("src=")) {
                // It's not an image
                builder.append(it)
            }
        }
        holder.setText(R.id.item_content,builder.toString())
        val tv=holder.getView<TextView>(R.id.item_zan_count)
        // Any value other than "0" or "1" sets no drawable, so the recycled view keeps its
        // previous icon.
        when(item.isZan?:"0"){
            "0"->{
                tv.setCompoundDrawables(CommonUtils.getResDrawable(context,R.mipmap.works_item_zan),null,null,null)
            }
            "1"->{
                tv.setCompoundDrawables(CommonUtils.getResDrawable(context,R.mipmap.works_item_zaned),null,null,null)
            }
        }
    }
}
