/*
 * Checks how StartPage launches. On a first start it shows a privacy dialog and holds its
 * countdown to Main until the user confirms. The read button opens the policy in H5Activity and
 * leaves the dialog up. With auto-login details saved in the AutoLogin preferences, the page logs
 * in by itself, setting the push alias and a server binding for the account. If that login fails,
 * it opens AccountLogin and turns auto-login off.
 */
package com.lanmenix.easytong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.common.AppPrefs;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Pops the next started intent, so each call sees a later start or null.
     */
    private Intent nextStarted(StartPage page) {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksForPrivacyThenCountsDownToMain() {
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Idles well past the countdown to show that it never runs while the dialog is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("no countdown before consent", nextStarted(page));

        privacy.findViewById(R.id.read_privacy_confirm).performClick();
        assertTrue(AppPrefs.getInstance().isPrivacyRead());
        assertFalse("consent closes the prompt", privacy.isShowing());
        // Three seconds after consent are enough for the countdown to reach Main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Main.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void readingThePolicyLeavesThePromptToConfirm() {
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.read_privacy_read).performClick();
        assertEquals(H5Activity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(privacy.isShowing());
    }

    @Test
    public void savedAccountLogsInByItself() {
        // Marks the privacy prompt as read, so the saved login is the path under test.
        AppPrefs.getInstance().setPrivacyRead(true);
        // commit() writes synchronously, so the values are in place when StartPage is created on
        // the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("AutoLogin", Context.MODE_PRIVATE).edit()
                .putBoolean("IsAutoLogin", true).putString("UserName", "20230001")
                .putString("Password", "Abc12345").commit();
        Robolectric.buildActivity(StartPage.class).setup();

        // Waits until the server holds a binding for the account; the alias and token checks below
        // rely on the login having run.
        Ui.waitFor(() -> rule.server.home.bindings.containsKey("20230001"));
        assertEquals("20230001", RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .getString("alias", ""));
        // The token saved in AppPrefs must be a live session of this account on the server.
        assertEquals("20230001", rule.server.accounts.sessions.get(AppPrefs.getInstance().getToken()));
    }

    @Test
    public void failedAutoLoginOpensTheLoginScreen() {
        // before the privacy dialog is accepted: no countdown yet
        RuntimeEnvironment.getApplication().getSharedPreferences("AutoLogin", Context.MODE_PRIVATE).edit()
                .putBoolean("IsAutoLogin", true).putString("UserName", "20230001")
                .putString("Password", "changed").commit();
        // The stored password differs from the account's Abc12345, so the automatic login fails.
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();

        Ui.waitFor(page::isFinishing);
        assertEquals(AccountLogin.class.getName(), nextStarted(page).getComponent().getClassName());
        // A default of true makes this check fail if the key is missing, so the flag must be
        // stored as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AutoLogin", Context.MODE_PRIVATE)
                .getBoolean("IsAutoLogin", true));
    }
}
