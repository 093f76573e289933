/*
 * Holds one service group's title and its optional list of child columns.
 */
package com.gartatec.soft.gx.ghy.module.tab_service

import com.gartatec.soft.gx.ghy.model.ColumnModel

class ServiceModel {
    var name: String = ""

    var childList: MutableList<ColumnModel>? = null
}
