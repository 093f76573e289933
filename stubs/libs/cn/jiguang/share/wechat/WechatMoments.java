package cn.jiguang.share.wechat;

/**
 * Stand-in for the JShare SDK's WechatMoments platform: its name, for JShareInterface.share.
 */
public final class WechatMoments {

    public static final String Name = "WechatMoments";

    private WechatMoments() {
    }
}
