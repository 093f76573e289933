/*
 * Holds one entry's display name and file URL, both empty until set.
 */
package com.gartatec.soft.gx.ghy.module.main_my

class TeamConsultChild(var name: String = "", var fileUrl: String = "")
