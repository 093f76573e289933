package com.gartatec.soft.gx.ghy.module.tab_main

/**
 * 首页 栏目分类 模型
 */
class HomeCategoryModel {
    /**
     * Kept as a String, defaulting to empty when absent.
     */
    var id = ""
    var categoryName = ""
}
