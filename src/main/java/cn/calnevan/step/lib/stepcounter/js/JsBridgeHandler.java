/*
 * Base for bridge handlers: subclasses fill the three public fields in their constructors and do
 * their work in action. A static map also holds handlers under one-time keys, so a later result
 * can be delivered through handleCallbackOneTime, which calls onCallBack and then drops the entry.
 */
package cn.calnevan.step.lib.stepcounter.js;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * 单个 JsBridgeHandler
 */
public abstract class JsBridgeHandler {
    public Activity activity;
    public CallBackFunction function;
    public String jsData;
    /**
     * Created on first registration; a key registered again replaces the earlier handler.
     */
    private static Map<String, JsBridgeHandler> cacheBridgeHandler;

    public abstract void action();

    /**
     * web 页面处理完 跳转 回调方法
     */
    public void onCallBack(Object obj, int code) {
    }

    /**
     * 更新 Factory 的 handler 一次性Key 和 Handler 的映射关系
     */
    public static void registerBridgeHandler(String ybbHandlerKey, JsBridgeHandler webViewHandler) {
        if (cacheBridgeHandler == null) {
            cacheBridgeHandler = new HashMap<>();
        }
        cacheBridgeHandler.put(ybbHandlerKey, webViewHandler);
    }

    /**
     * 一次性Key 处理
     */
    public static void handleCallbackOneTime(String ybbHandlerKey, Object obj, int code) {
        // Unknown keys are ignored, and a handler is removed after its first delivery, so each
        // registration receives at most one result.
        if (cacheBridgeHandler != null) {
            JsBridgeHandler jsBridgeHandler = cacheBridgeHandler.get(ybbHandlerKey);
            if (jsBridgeHandler != null) {
                jsBridgeHandler.onCallBack(obj, code);
                clearBridgeHandler(ybbHandlerKey);
            }
        }
    }

    /**
     * 清除一次性回调的Handler 避免内存泄漏
     */
    public static void clearBridgeHandler(String ybbHandlerKey) {
        if (cacheBridgeHandler != null) {
            cacheBridgeHandler.remove(ybbHandlerKey);
        }
    }
}
