/*
 * A process-wide singleton that starts SinglePixelActivity and later finishes it. The activity
 * must register itself through setActivity for finishActivity to work. The reference is weak, so
 * finishActivity does nothing when no activity was set or it has already been garbage-collected.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanmenix.utility.SinglePixelActivity;

import java.lang.ref.WeakReference;

import app.logging.Logger;

public class SinglePixelManager {

    private static SinglePixelManager instance;

    private WeakReference<Activity> activityRef;
    private Context context;

    private SinglePixelManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context passed on the first call is kept; contexts from later calls are ignored.
     */
    public static SinglePixelManager getInstance(Context context) {
        if (instance == null) {
            instance = new SinglePixelManager(context);
        }
        return instance;
    }

    public void finishActivity() {
        Logger.log("\u51c6\u5907\u7ed3\u675fSinglePixelActivity...");
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Replaces any earlier reference, so finishActivity acts only on the most recently set
     * activity.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void startPixelActivity() {
        Logger.log("\u51c6\u5907\u542f\u52a8SinglePixelActivity...");
        Intent intent = new Intent(this.context, SinglePixelActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
        // setFlags replaces any other flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
