/*
 * Renders the rows of a reply list. It reuses CommentModel items and binds avatar, name, content,
 * date, like count and like icon the same way CommentListAdapter does, but inflates the reply-item
 * layout and builds no nested replies.
 */
package com.gartatec.soft.gx.ghy.module.news_comment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class ReplyListAdapter(dataList: MutableList<CommentModel>):
        BaseQuickAdapter<CommentModel, BaseViewHolder>(R.layout.layout_comment_reply_item, dataList) {

    override fun convert(holder: BaseViewHolder, item: CommentModel) {
        Phoenix.with(holder.getView<SimpleDraweeView>(R.id.comment_item_sdv))
                .load(item.avatar)
        holder.setText(R.id.comment_item_name, item.nickName)
                .setText(R.id.comment_item_content, item.content)
                .setText(R.id.comment_item_date, item.date)
                .setText(R.id.comment_item_zan_count, item.zanCount)
                .setImageResource(R.id.comment_item_zan_iv,
                        if (item.isZan == 0) R.mipmap.news_comment_zan else R.mipmap.news_comment_zaned)
        // Only the row at position 0 keeps its top view visible, and every later row hides it.
        if (holder.adapterPosition == 0) {
            holder.setGone(R.id.comment_item_top_view, false)
        } else {
            holder.setGone(R.id.comment_item_top_view, true)
        }
    }
}
