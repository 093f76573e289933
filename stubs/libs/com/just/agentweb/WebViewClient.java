// Stand-in for AgentWeb's WebViewClient (com.just.agentweb:agentweb is not served): an android.webkit.WebViewClient
// that, unless a subclass overrides it, keeps web links in the page, deals with other apps' links as the AgentWeb was
// built to, and shows the AgentWeb's error view when the page itself fails to load.
package com.just.agentweb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb owner;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return owner != null && owner.handleOtherAppUrl(request.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (owner != null && request.isForMainFrame()) owner.showErrorView();
    }
}
