package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The app's settings: the gateway token, the push and privacy switches, and the server address
 * that every connection goes to when it is set.
 */
public class AppPrefs {
    private static final AppPrefs INSTANCE = new AppPrefs();

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    /** The settings of the running application. */
    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs().getString("token", "");
    }

    public void setToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    public boolean isPushOpen() {
        return prefs().getBoolean("pushOpen", true);
    }

    public void setPushOpen(boolean open) {
        prefs().edit().putBoolean("pushOpen", open).apply();
    }

    public void setBind(boolean bind) {
        prefs().edit().putBoolean("bind", bind).apply();
    }

    public boolean isPrivacyRead() {
        return prefs().getBoolean("privacyRead", false);
    }

    public void setPrivacyRead(boolean read) {
        prefs().edit().putBoolean("privacyRead", read).apply();
    }

    public boolean canShowNotification() {
        return prefs().getBoolean("notificationCanShow", true);
    }

    public void setNotificationCanShow(boolean canShow) {
        prefs().edit().putBoolean("notificationCanShow", canShow).apply();
    }

    public String getNewUpdateId() {
        return prefs().getString("newUpdateId", "");
    }

    public void setNewUpdateId(String id) {
        prefs().edit().putString("newUpdateId", id).apply();
    }

    /** The server address ("http://127.0.0.1:8080"); empty means the addresses the code names. */
    public String getServerAddress() {
        return prefs().getString("serverAddress", "");
    }

    public void setServerAddress(String address) {
        prefs().edit().putString("serverAddress", address).apply();
    }

    /** The URL to open: with a server address set, its scheme, host and port, keeping path and query. */
    public String route(String url) {
        String server = getServerAddress();
        if (server.isEmpty()) {
            return url;
        }
        Uri target = Uri.parse(server);
        return Uri.parse(url).buildUpon().scheme(target.getScheme())
                .encodedAuthority(target.getEncodedAuthority()).build().toString();
    }
}
