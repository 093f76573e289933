/*
 * Handler names compared against the bridge message's handlerName field by BridgeHandlerFactory.
 */
package cn.calnevan.step.lib.stepcounter.js;

/**
 * JsBridge key 值
 */
public class BridgeHandlerFactoryConstant {

    public static final String share = "biz.util.share";
    public static final String healthData = "user.healthData";
}
