/*
 * Keeps one instance, created by init, which also registers it for the application's activity
 * lifecycle events. From then on, each activity created while tracking is enabled joins a list and
 * leaves it when destroyed, and exit finishes every listed activity. getInstance returns null
 * before init has run, and getContext throws before then.
 */
package app.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application context and the screens that are open, so that the app can be left from
 * anywhere.
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {
    private static AppContext instance;
    /**
     * Starts false, so activities created before setEnabled(true) are never tracked.
     */
    private static boolean enabled;

    private final Application application;
    private final List<Activity> activities = new ArrayList<>();

    private AppContext(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new AppContext(application);
        application.registerActivityLifecycleCallbacks(instance);
    }

    /** Screens are tracked only while enabled. */
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.application;
    }

    /** Closes every open screen. */
    public void exit() {
        // A copy is iterated so that removals by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (enabled) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Runs whether or not tracking is enabled; removing an activity that was never added
        // changes nothing.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
