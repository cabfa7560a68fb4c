package standin;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the main looper run until a condition holds, while the app's worker threads talk to the
 * stand-in server.
 */
public class Ui {
    public interface Condition {
        boolean holds();
    }

    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
