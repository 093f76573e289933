/*
 * Turns a JSON message from the web page into the handler named by its handlerName field.
 */
package cn.calnevan.step.lib.stepcounter.js;

import android.app.Activity;
import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsBridge 的 Factory
 */
public class BridgeHandlerFactory {

    /**
     * Returns a HealthDataJsBridgeHandler or ShareBridgeHandler for a known name; an unknown name
     * answers the page at once with errorCode "1" and returns null, while unparsable JSON or a
     * missing handlerName returns null without answering. Callers must check for null before
     * calling action.
     */
    public static JsBridgeHandler CreateBridgeNewHandler(Activity activity, String jsData, CallBackFunction function) {
        try {
            JSONObject jsObj = new JSONObject(jsData);
            String handlerName = jsObj.getString("handlerName");

            if (TextUtils.equals(handlerName, BridgeHandlerFactoryConstant.healthData)) {
                return new HealthDataJsBridgeHandler(activity, function, jsData);
            } else if (TextUtils.equals(handlerName, BridgeHandlerFactoryConstant.share)) {
                return new ShareBridgeHandler(activity, function, jsData);
            } else {
                function.onCallBack("{\"result\":{}, " +
                        "\"errorCode\":\"1\"," +
                        "\"message\":\"" + "method " + handlerName + " is not defined" + "\"}");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
