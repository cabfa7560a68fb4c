package app.push;

import android.content.Context;

import app.common.AppContext;
import cn.jpush.android.api.JPushInterface;

/**
 * The app's side of the push client: starts it, and sets or clears the alias (the campus
 * card number) that the server pushes to.
 */
public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        JPushInterface.init(context);
        return instance;
    }

    public String getRegistrationId() {
        return JPushInterface.getRegistrationID(AppContext.getContext());
    }

    /** The id the gateway binds a campus card to: the registration id. */
    public String getClientId() {
        return JPushInterface.getRegistrationID(AppContext.getContext());
    }

    public void setAlias(int sequence, String alias) {
        JPushInterface.setAlias(AppContext.getContext(), sequence, alias);
    }

    /** Clears the tags on logout. */
    public void clearTags(int sequence) {
        JPushInterface.cleanTags(AppContext.getContext(), sequence);
    }

    public void enablePush() {
        JPushInterface.resumePush(AppContext.getContext());
    }

    public void disablePush() {
        JPushInterface.stopPush(AppContext.getContext());
    }

    public void bindUser(int sequence, String userId) {
        JPushInterface.setAlias(AppContext.getContext(), sequence, userId);
    }

    public void unbindUser(int sequence) {
        JPushInterface.deleteAlias(AppContext.getContext(), sequence);
    }
}
