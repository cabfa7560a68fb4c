/*
 * Posts each toast to the main looper, so callers on worker threads, such as request callbacks,
 * can show messages.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtil {
    /**
     * Bound to the main looper whatever thread first loads the class.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
