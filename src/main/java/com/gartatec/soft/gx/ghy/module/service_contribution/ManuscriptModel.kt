/*
 * Holds one manuscript. Gson maps createTime to `time` and checkDesc to `failReason`, and
 * Serializable lets the model travel in an intent extra.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ManuscriptModel: Serializable {

    var id:String=""
    var title:String=""
    var content:String=""
    @SerializedName("createTime")
    var time:String=""
    @SerializedName("checkDesc")
    var failReason:String=""
    var typeName:String=""
    
}
