package cn.jiguang.share.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the JShare SDK's JShareInterface (the share SDK is not served): a plain share
 * service stand-in. init keeps nothing; a share goes nowhere and calls back onComplete.
 */
public final class JShareInterface {

    private JShareInterface() {
    }

    public static void init(Context context, PlatformConfig config) {
    }

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        if (listener != null) {
            listener.onComplete(new Platform(platformName), Platform.ACTION_SHARE, new HashMap<>());
        }
    }
}
