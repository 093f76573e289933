/*
 * Calls reach Port with a callback id numbered on the page, move to the main thread, and run the
 * handler registered under their name; a name with no handler gets no reply, and each reply goes
 * back by that id through evaluateJavascript.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JsBridge's BridgeWebView (not served): a WebView whose page calls
 * window.WebViewJavascriptBridge.callHandler(name, data, callback); the handler registered under
 * that name runs on the main thread and its reply reaches the page's callback.
 */
public class BridgeWebView extends WebView {
    static final String PORT = "NativeBridge";
    static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},n=0;"
            + "window.WebViewJavascriptBridge={callHandler:function(name,data,cb){var id='cb'+(++n);if(cb)cbs[id]=cb;"
            + PORT + ".call(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "_reply:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Port(), PORT);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** The page's way in; JavaScript calls it off the main thread. */
    public class Port {
        @JavascriptInterface
        public void call(final String name, final String data, final String callbackId) {
            post(() -> {
                BridgeHandler handler = handlers.get(name);
                if (handler != null) {
                    handler.handler(data, reply -> evaluateJavascript("WebViewJavascriptBridge._reply("
                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(reply) + ")", null));
                }
            });
        }
    }
}
