/*
 * Holds one home column's icon, name and id, defaulting to empty strings.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

/**
 * 首页 栏目模型
 */
class HomeColumnModel {
    var icon = ""
    var name = ""
    var id = ""
}
