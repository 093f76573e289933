package cn.calnevan.step.lib.stepcounter.js;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBridgeHandler extends JsBridgeHandler {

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

            // "params" and "arg" are required; if either is missing the request is dropped with no
            // reply. Absent fields become empty strings.
            JSONObject jsObjSub = jsObj.getJSONObject("params");
            JSONObject jsObjSub1 = jsObjSub.getJSONObject("arg");

            ShareModel shareModel = new ShareModel();
            shareModel.title = jsObjSub1.optString("titleStr");
            shareModel.content = jsObjSub1.optString("contentStr");
            shareModel.imageUrl = jsObjSub1.optString("imageStr");
            shareModel.targetUrl = jsObjSub1.optString("shareUrlStr");
            shareModel.description = jsObjSub1.optString("description");
            shareModel.type = jsObjSub1.optString("type");

            // Assumes the activity is a YbbWebViewActivity. With no callback set, nothing is
            // shared and the page gets no reply.
            if (YbbWebViewActivity.callBack != null) {
                YbbWebViewActivity.callBack.onShareBridgeHandler((YbbWebViewActivity) activity, shareModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
