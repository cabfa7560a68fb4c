package cn.jpush.android.api;

/**
 * Stand-in for the JPush client's notification message: title, text, extra JSON and the id of
 * the notification shown, as JPushMessageReceiver reads them from the broadcast it receives.
 */
public class NotificationMessage {
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
