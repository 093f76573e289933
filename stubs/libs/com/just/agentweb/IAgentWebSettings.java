// Stand-in for AgentWeb's IAgentWebSettings (com.just.agentweb:agentweb is not served): sets up the WebView's
// settings before the first page loads.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
