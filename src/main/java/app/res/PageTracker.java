package app.res;

import android.app.Activity;

/**
 * Remembers the screen that was paused last; a resumed or destroyed screen clears it.
 */
public class PageTracker {
    private static final PageTracker INSTANCE = new PageTracker();

    private Activity pausedActivity;

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public void record(Activity activity) {
        pausedActivity = activity;
    }

    public void reset() {
        pausedActivity = null;
    }
}
