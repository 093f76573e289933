package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge (not served): sends a handler's reply back to the calling page.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
