/*
 * Renders comment-reply message rows in layout_msg_comment_reply. Every value shown comes from the
 * nested Operation: the replier's avatar, name and time, the user's own comment and the reply.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class MsgCommentReplyAdapter(dataList: MutableList<MsgModel>) : BaseQuickAdapter<MsgModel, BaseViewHolder>(R.layout.layout_msg_comment_reply, dataList) {
    override fun convert(holder: BaseViewHolder, item: MsgModel) {
        // When operation is null, this method leaves the row's views untouched.
        item.operation?.let {
            // Phoenix loads the replyAvatar URL into the row's SimpleDraweeView.
            it.let { Phoenix.with(holder.getView<SimpleDraweeView>(R.id.sdv)).load(it.replyAvatar) }

            holder.setText(R.id.reply_name, it.replyName)
                    .setText(R.id.reply_time, it.createTime)
                    .setText(R.id.comment_content, it.commentContent)
                    .setText(R.id.reply_content, it.replyContent)


        }
    }
}
