package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last answer of each request, kept under the request's name, with the values a page saves,
 * the wrong-password counts of each account and the session cookie of the legacy API.
 */
public class UserSession {
    /** Captured from GetRandomNumber and sent once with the next legacy request. */
    public static String cookie;

    private final Context context;
    private final SharedPreferences prefs;
    private final String apiName;

    public UserSession(Context context, String apiName) {
        this.context = context;
        this.prefs = context.getSharedPreferences("UserSession", Context.MODE_PRIVATE);
        this.apiName = apiName;
    }

    public UserSession(Context context) {
        this(context, "");
    }

    public void saveValue(String value) {
        prefs.edit().putString("api:" + apiName, value).commit();
    }

    public String getSavedValue() {
        return prefs.getString("api:" + apiName, "");
    }

    public void putValue(String key, String value) {
        prefs.edit().putString("data:" + key, value).apply();
    }

    public String getValue(String key) {
        return prefs.getString("data:" + key, "");
    }

    public int getWrongTimes(String userName) {
        return prefs.getInt("wrong:" + userName, 0);
    }

    /** Also stamps the time of this wrong try. */
    public void setWrongTimes(String userName, int times) {
        prefs.edit().putInt("wrong:" + userName, times)
                .putLong("wrongTime:" + userName, System.currentTimeMillis()).apply();
    }

    public long getLastWrongTime(String userName) {
        return prefs.getLong("wrongTime:" + userName, 0);
    }

    /** The account that logged in last, as LoginHelper.saveAccount keeps it. */
    public String getUserName() {
        return context.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE).getString("UserName", "");
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
