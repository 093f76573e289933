package cn.jiguang.share.android.api;

/**
 * Stand-in for the JShare SDK's PlatformConfig (the share SDK is not served): the platforms'
 * app keys given to JShareInterface.init, which the stand-in does not need.
 */
public class PlatformConfig {

    public PlatformConfig setWechat(String appId, String appSecret) {
        return this;
    }
}
