/*
 * Checks connectivity through the application-wide context held by BaseApplication; having no
 * active network counts as disconnected.
 */
package com.custom.baselib.utils

import android.content.Context
import android.net.ConnectivityManager

import com.custom.baselib.BaseApplication

object NetworkUtil {

    /** 当前是否有可用网络 */
    fun isConnected(): Boolean {
        val manager = BaseApplication.baseApp.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
