/*
 * Gson target for the home page response, grouping sign-in task status, categories, two column
 * lists and two banner lists, with SerializedName mapping each JSON key.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import com.google.gson.annotations.SerializedName

/**
 * 首页数据模型
 */
class HomeParentModel {
    @SerializedName("appIntegralTask")
    var signStatus = SignStatusModel()

    /**
     * Nullable, unlike the other lists, so callers must handle a missing category list.
     */
    @SerializedName("homeCategory")
    var columnCategoryData: List<HomeCategoryModel>? = null

    @SerializedName("firstListMap")
    var topColumnList: List<HomeColumnModel> = ArrayList()

    @SerializedName("topBanner")
    var topBannerList: List<BannerModel> = ArrayList()

    @SerializedName("waistBanner")
    var beltBannerList: List<BannerModel> = ArrayList()

    @SerializedName("secondListMap")
    var secondColumnList: List<HomeColumnModel> = ArrayList()

    class SignStatusModel {
        var status = "1"

        @SerializedName("task_name")
        var name = "每日签到"
    }
}
