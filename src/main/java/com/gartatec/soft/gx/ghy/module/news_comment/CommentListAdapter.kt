/*
 * Renders each top-level comment row: it loads the avatar through Fresco, fills name, text, date
 * and like count, and picks the like icon from isZan. Below that it rebuilds a nested reply block
 * from the comment's replyList. Only the list's first row shows the top divider view.
 */
package com.gartatec.soft.gx.ghy.module.news_comment

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class CommentListAdapter(dataList: MutableList<CommentModel>):
        BaseQuickAdapter<CommentModel, BaseViewHolder>(R.layout.layout_comment_item, dataList) {

    override fun convert(holder: BaseViewHolder, item: CommentModel) {
        // Fresco loads the avatar URL asynchronously, so the image may appear after the text
        // fields.
        Phoenix.with(holder.getView<SimpleDraweeView>(R.id.comment_item_sdv))
                .load(item.avatar)
        holder.setText(R.id.comment_item_name, item.nickName)
                .setText(R.id.comment_item_content, item.content)
                .setText(R.id.comment_item_date, item.date)
                .setText(R.id.comment_item_zan_count, item.zanCount)
                .setImageResource(R.id.comment_item_zan_iv,
                        if (item.isZan == 0) R.mipmap.news_comment_zan else R.mipmap.news_comment_zaned)

        val linearLayout: LinearLayout = holder.getView(R.id.comment_item_reply_ll)
        // Row views are recycled, so replies from the comment this view showed before must be
        // cleared first.
        linearLayout.removeAllViews()
        // Show at most two replies, then a "show all" entry in place of the third
        for ((index, value) in item.replyList.withIndex()) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.layout_comment_list_reply_item, linearLayout, false)
            // The nickname is shown in blue, followed by a full-width colon and the reply text,
            // all rendered as HTML.
            val replyHtml: String = "<font color='#0072BB'>${value.nickName}：</font>${value.replyContent}"
            val tv: TextView = view.findViewById(R.id.reply_tv)
            tv.text = Html.fromHtml(replyHtml)
            // Trace with five replies: index 0 and 1 are added (childCount 1, 2), index 2 adds the
            // "show all" entry instead (childCount 3), and index 3 and 4 are skipped because
            // childCount is no longer below 3.
            if (index == 2) {
                val itemView: View = LayoutInflater.from(context).inflate(R.layout.layout_comment_list_all, linearLayout, false)
                linearLayout.addView(itemView)
            } else if (linearLayout.childCount < 3) {
                linearLayout.addView(view)
            }
        }

        // setGone(id, false) keeps the view visible, so only the row at position 0 keeps its top
        // spacer.
        if (holder.adapterPosition == 0) {
            holder.setGone(R.id.comment_item_top_view, false)
        } else {
            holder.setGone(R.id.comment_item_top_view, true)
        }
    }
}
