/*
 * Each method changes the status bar of the given activity's window at once; the light and dark
 * styles toggle only the light-icon flag and keep the other visibility flags.
 */
package app.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styles: dark icons on a light bar, light icons on a dark bar, or a transparent bar
 * over the content.
 */
public class StatusBarUtil {

    public static void applyLightStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Dark icons need a light bar, so the bar is painted white together with the flag.
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void applyDarkStatusBar(Activity activity) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // Leaves the bar colour as it is.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Replaces all visibility flags, so a light-icon flag set before is cleared too; content
        // is laid out under the bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
