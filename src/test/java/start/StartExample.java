/*
 * Walks the app's screens in the order the app itself starts them, beginning at StartPage, with
 * the server setting pointing at a local StandInServer. Each pass builds a screen from the intent
 * the previous one started, advances the main looper, then records the texts and pictures of the
 * screen and of any dialog over it.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmenix.easytong.StartPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.AppPrefs;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the host. It starts the stand-in server, points the server setting
 * at it, launches StartPage and lets the app move on by itself (the main looper runs on through
 * the splash countdown, and every screen the app starts is started in turn). For each screen it
 * prints the class and the visible texts and writes a picture to target/screens/.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Port 0 asks for any free port; address() gives the port actually bound, which the server
        // setting must use.
        StandInServer server = StandInServer.start(0);
        AppPrefs.getInstance().setServerAddress(server.address());
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.lanmenix.qinghailigong", StartPage.class.getName());
        Class<? extends Activity> screen = StartPage.class;
        // At most ten screens, so two screens that start each other cannot loop forever.
        for (int step = 1; screen != null && step <= 10; step++) {
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // Fifty rounds advance the main looper 5 s of simulated time (50 × 100 ms) and give
            // the app's worker threads about 1 s of real time.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The latest dialog may belong to an earlier screen or be dismissed, so it is used
            // only while showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            if (shown != activity.getWindow().getDecorView()) {
                collectTexts(shown, texts);
            }
            System.out.println(step + ". " + activity.getClass().getName() + " " + texts);
            save(activity.getWindow().getDecorView(), new File(screens, step + "-" + activity.getClass().getSimpleName() + ".png"));
            if (shown != activity.getWindow().getDecorView()) {
                save(shown, new File(screens, step + "-" + activity.getClass().getSimpleName() + "-dialog.png"));
            }
            next = shadowOf(activity).getNextStartedActivity();
            // A null intent means the screen started nothing, which ends the loop; otherwise the
            // next class is loaded from the intent's component name.
            screen = next == null ? null : Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        }
        server.stop();
    }

    private static void collectTexts(View view, List<String> texts) {
        // Returning here skips the whole subtree, since the children of a hidden view are not
        // shown either.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Clamped to 1 because Bitmap.createBitmap rejects a zero width or height, as for a view
        // never laid out.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
