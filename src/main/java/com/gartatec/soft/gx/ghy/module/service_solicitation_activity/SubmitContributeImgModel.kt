/*
 * One image slot: a picked path, or a count shown on empty slots.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

class SubmitContributeImgModel(
    var imgPath: String = "",
    var count: Int = 0
)
