/*
 * Holds four file string fields, each empty until assigned.
 */
package com.gartatec.soft.gx.ghy.module.main_my

class TeamConsultModel {
    var contractFile: String = ""
    var wagsFile: String = ""
    var femaleWorkerFile: String = ""
    var safetyFile: String = ""
}
