/*
 * Update details filled by Gson from snake_case JSON keys; fields missing from the JSON keep their
 * empty or false defaults.
 */
package com.gartatec.soft.gx.ghy.module.version

import com.google.gson.annotations.SerializedName

class VersionInfo{

    @SerializedName("version_name")
    var versionName: String = ""

    @SerializedName("description")
    var detail: String = ""

    @SerializedName("download_address")
    var url: String = ""

    var must: Boolean = false
}
