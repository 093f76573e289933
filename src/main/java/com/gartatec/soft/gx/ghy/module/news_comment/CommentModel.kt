/*
 * Holds one comment as Gson maps it from JSON; @SerializedName ties fields to server keys such as
 * thumbupNum and createTime. Replies nest as ReplyModel objects under "replys". Both classes are
 * Serializable.
 */
package com.gartatec.soft.gx.ghy.module.news_comment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CommentModel : Serializable {
    var id: String = ""
    var userId: String = ""
    @SerializedName("nickName")
    var nickName: String = ""
    var avatar: String = ""
    var content: String = ""
    @SerializedName("number")
    var isZan: Int = 0
    @SerializedName("thumbupNum")
    var zanCount: String = ""
    @SerializedName("createTime")
    var date: String = ""
    @SerializedName("reply_total")
    var replyCount: Int = 0
    @SerializedName("reply_content")
    var replyContent: String = ""

    @SerializedName("replys")
    var replyList: MutableList<ReplyModel> = ArrayList()

    /**
     * Holds one reply under a comment; its isZan is a String and its zanCount an Int, the reverse
     * of the outer comment's types.
     */
    class ReplyModel : Serializable {
        var id: String = ""
        @SerializedName("auid")
        var userId: String = ""
        @SerializedName("nickName")
        var nickName: String = ""
        var avatar: String = ""
        @SerializedName("content")
        var replyContent: String = ""
        @SerializedName("number")
        var isZan: String = ""
        @SerializedName("thumbupNum")
        var zanCount: Int = 0
        @SerializedName("createTime")
        var replyDate: String = ""
    }
}
