/*
 * Holds a token response that Gson fills by mapping its snake_case JSON keys onto these
 * properties; fields keep their empty or zero defaults when a key is absent.
 */
package com.gartatec.soft.gx.ghy.module.login

import com.google.gson.annotations.SerializedName

class AccessToken {

    @SerializedName("access_token")
    var accessToken: String = ""
    @SerializedName("expires_in")
    var expiresIn: Int = 0
    @SerializedName("refresh_token")
    var refreshToken: String = ""
    @SerializedName("openid")
    var openId: String = ""
    @SerializedName("scope")
    var scope: String = ""
    @SerializedName("unionid")
    var unionId: String = ""
}
