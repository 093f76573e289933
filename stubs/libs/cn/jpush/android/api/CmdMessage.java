package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's CmdMessage: the result of an SDK command handed to
 * JPushMessageReceiver.onCommandResult.
 */
public class CmdMessage {
}
