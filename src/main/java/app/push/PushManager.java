package app.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's side of the push client: starts it once, and sets or clears the alias (the campus
 * card number) that the server pushes to.
 */
public class PushManager {
    private static PushManager instance;

    private final Context context;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
        JPushInterface.init(this.context);
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public String getRegistrationId() {
        return JPushInterface.getRegistrationID(context);
    }

    /** The id the gateway binds a campus card to: the registration id. */
    public String getClientId() {
        return JPushInterface.getRegistrationID(context);
    }

    public void setAlias(int sequence, String alias) {
        JPushInterface.setAlias(context, sequence, alias);
    }

    /** Clears the tags on logout. */
    public void setTag(int sequence) {
        JPushInterface.cleanTags(context, sequence);
    }

    public void enablePush() {
        JPushInterface.resumePush(context);
    }

    public void disablePush() {
        JPushInterface.stopPush(context);
    }

    public void bindUser(int sequence, String userId) {
        JPushInterface.setAlias(context, sequence, userId);
    }

    public void unbindUser(int sequence) {
        JPushInterface.deleteAlias(context, sequence);
    }
}
