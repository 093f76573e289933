package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge (not served): a native handler that a page calls by name.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
