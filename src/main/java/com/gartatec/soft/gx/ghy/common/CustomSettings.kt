package com.gartatec.soft.gx.ghy.common

import android.webkit.WebSettings
import android.webkit.WebView
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.IAgentWebSettings

/**
 * WebView settings of the app's H5 pages, on top of AgentWeb's defaults.
 */
class CustomSettings : AbsAgentWebSettings() {

    override fun toSetting(webView: WebView): IAgentWebSettings {
        super.toSetting(webView)
        webSettings.apply {
            // Pages keep their own size, as the app ignores the system font scale too.
            textZoom = 100
            useWideViewPort = true
            loadWithOverviewMode = true
            // The https H5 pages link and embed http content.
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        return this
    }
}
