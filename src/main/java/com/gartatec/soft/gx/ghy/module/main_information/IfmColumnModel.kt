package com.gartatec.soft.gx.ghy.module.main_information

/**
 * 资讯栏目 (id and name), as the column API and the column cache give it.
 */
class IfmColumnModel(var id: String = "", var name: String = "")
