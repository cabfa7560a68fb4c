package app.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The unread count shown on the launcher icon: kept on the device and announced to the launcher
 * with the badge broadcast launchers listen for.
 */
public class BadgeManager {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private static BadgeManager instance;

    private final Context context;

    private BadgeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BadgeManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BadgeManager(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("badge", Context.MODE_PRIVATE);
    }

    /** Sets the count to the server's unread total. */
    public void updateCount(int count) {
        apply(count);
    }

    /** Lowers the count when messages are read, never below zero. */
    public void decrease(int count) {
        apply(prefs().getInt("count", 0) - count);
    }

    public void onNotificationArrived() {
        apply(prefs().getInt("count", 0) + 1);
    }

    public void onNotificationDismissed() {
        decrease(1);
    }

    private void apply(int count) {
        count = Math.max(count, 0);
        prefs().edit().putInt("count", count).apply();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher != null) {
            intent.putExtra("badge_count_class_name", launcher.getClassName());
        }
        context.sendBroadcast(intent);
    }
}
