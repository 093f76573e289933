/*
 * Gson model of a resource's like, collect, comment and share data; fields without @SerializedName
 * use their own names as JSON keys, and keys missing from the JSON leave the 0 or empty defaults.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import com.google.gson.annotations.SerializedName

class ResourceInfo {
    @SerializedName("liked")
    var isZan: Int = 0
    @SerializedName("isLike")
    var zanStatus: Int = 0
    @SerializedName("thumbsUpNum")
    var zanCount: Int = 0 // 点赞个数
    var isShut: Int = 0
    var isShare: Int = 0
    @SerializedName("isTopic")
    var commentStatus: Int = 0 // 评论状态
    @SerializedName("collected")
    var isCollect: Int = 0
    /**
     * The JSON key isCollect fills collectStatus, not the isCollect field, which is filled from
     * collected.
     */
    @SerializedName("isCollect")
    var collectStatus: Int = 0 // 收藏状态
    @SerializedName("source_from")
    var sourceForm: String = ""
    var id: String = "" //资源id
    var shareTitle: String = "" //分享标题
    var shareUrl: String = "" //分享url
    var sharePicture: String = "" //分享图片
    var shareDescribe: String = "" //分享描述
    @SerializedName("collectionNum")
    var collectCount: Int = 0 //收藏数量
    @SerializedName("commentNum")
    var commentCount: Int = 0 // 评论数量
    var title: String = "" //标题
    var author: String = "" //作者
}
