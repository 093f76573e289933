// Stand-in for AgentWeb's AbsAgentWebSettings (com.just.agentweb:agentweb is not served): the settings every
// AgentWeb page starts from (JavaScript and DOM storage on); a subclass may change them in toSetting() after calling
// super, and is handed its AgentWeb through bindAgentWebSupport() before that.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings {
    private WebSettings webSettings;

    protected void bindAgentWebSupport(AgentWeb agentWeb) {
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }
}
