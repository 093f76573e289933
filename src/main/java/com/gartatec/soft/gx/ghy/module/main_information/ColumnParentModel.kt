/*
 * Gson model holding two column lists: own, and channelList, which is read from the JSON key
 * "recommend".
 */
package com.gartatec.soft.gx.ghy.module.main_information

import com.google.gson.annotations.SerializedName

class ColumnParentModel {

    var own: MutableList<IfmColumnModel> = ArrayList<IfmColumnModel>()

    @SerializedName("recommend")
    var channelList: MutableList<IfmColumnModel> = ArrayList<IfmColumnModel>()
}
