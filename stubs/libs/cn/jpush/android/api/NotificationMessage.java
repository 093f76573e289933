package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's NotificationMessage: the notification a receiver is told about,
 * with the extras JSON its sender attached.
 */
public class NotificationMessage {

    public String notificationExtras;
}
