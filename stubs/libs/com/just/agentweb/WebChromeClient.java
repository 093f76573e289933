// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb:agentweb is not served): an android.webkit.WebChromeClient
// that moves the AgentWeb's progress bar as the page loads.
package com.just.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb owner;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (owner != null) owner.showProgress(newProgress);
    }
}
