/*
 * Reads share details from the page's message into a ShareModel and hands them to the app through
 * YbbWebViewActivity's static callBack.
 */
package cn.calnevan.step.lib.stepcounter.js;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBridgeHandler extends JsBridgeHandler {

    /**
     * Holder for the share fields; each one is "" when its JSON key is missing, since optString
     * returns "" in that case.
     */
    public static class ShareModel {
        public String title;
        public String content;
        public String targetUrl;
        public String description;
        public String imageUrl;
        public String type;
    }

    public ShareBridgeHandler(Activity activity, CallBackFunction function, String jsData) {
        this.activity = activity;
        this.function = function;
        this.jsData = jsData;
    }

    @Override
    public void action() {
        try {
            JSONObject jsObj = new JSONObject(jsData);

            JSONObject params = jsObj.getJSONObject("params");
            JSONObject arg = params.getJSONObject("arg");

            ShareModel shareModel = new ShareModel();
            // The page's keys differ from the model's: titleStr, contentStr, imageStr and
            // shareUrlStr map to title, content, imageUrl and targetUrl.
            shareModel.title = arg.optString("titleStr");
            shareModel.content = arg.optString("contentStr");
            shareModel.imageUrl = arg.optString("imageStr");
            shareModel.targetUrl = arg.optString("shareUrlStr");
            shareModel.description = arg.optString("description");
            shareModel.type = arg.optString("type");

            // With no callback set the share is dropped; activity must be a YbbWebViewActivity or
            // the cast throws. No reply goes back to the page through function.
            if (YbbWebViewActivity.callBack != null) {
                YbbWebViewActivity.callBack.onShareBridgeHandler((YbbWebViewActivity) activity, shareModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
