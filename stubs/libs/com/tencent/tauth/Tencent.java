package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's Tencent (the SDK is not served): a plain sign-in stand-in.
 * A login signs in as the openid set in {@link #openId} and calls back onComplete with
 * {"ret":0,"openid":...}; with none set it calls back onCancel.
 */
public class Tencent {

    /** The QQ account a login signs in as; null means the user cancels. */
    public static String openId;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (openId == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }

    /** The login answers at once, so there is never a result for it here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
