package com.gartatec.soft.gx.ghy.model

/**
 * 首页关注语 (a dictionary entry); only dictName is shown.
 */
class QueryHomeWord {
    var dictName = ""
}
