/*
 * Serializable user record with a uid read from JSON key "auid" and a token.
 */
package com.custom.baselib.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 用户基础信息
 */
open class BaseUserInfo : Serializable {

    @SerializedName("auid")
    var uid = ""
    var token = ""

}
