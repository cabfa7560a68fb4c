package cn.jpush.android.api;

/**
 * Stand-in for the JPush client's custom (pass-through) message: the text and the extra JSON
 * that JPushMessageReceiver reads from the broadcast it receives.
 */
public class CustomMessage {
    public String message;
    public String extra;
}
