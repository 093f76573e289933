/*
 * Gson model for one message, with its date, title and body. The nested Operation holds the jump
 * target or, for comment replies, the replier and both texts.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import com.google.gson.annotations.SerializedName

class MsgModel {
	var id = ""
	@SerializedName("create_time")
	var date = ""
	var title = ""
	@SerializedName("content")
	var desc = ""
	@SerializedName("operation_mode")
	var openMode = ""//打开方式

	/**
	 * Keeps null when the JSON has no operation object.
	 */
	var operation : Operation ?= null

	class Operation{
		var articleId = ""
		var title = ""
		@SerializedName("jump_url")
		var jumpUrl = ""

		@SerializedName("create_time")
		var createTime = ""//回复时间

		@SerializedName("nickname")
		var replyName = ""//被回复人名称
		@SerializedName("avatar")
		var replyAvatar = ""//被回复人头像
		@SerializedName("reply_content")
		var replyContent = ""//被回复人回复的内容
		@SerializedName("content")
		var commentContent = ""//我自己的评论内容
	}

}
