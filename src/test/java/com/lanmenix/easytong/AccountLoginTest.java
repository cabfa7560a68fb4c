/*
 * Fills in AccountLogin's form and presses its button to check several paths: the local input
 * checks shown as toasts, and a successful login that opens Main and leaves a session and profile
 * on the rule's server. It also checks a refused password and the route through ResetLoginPwd that
 * an expired password takes. Every test starts with the privacy checkbox ticked.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanmenix.qinghailigong.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.AppPrefs;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private AccountLogin login;

    @Before
    public void setUp() {
        login = Robolectric.buildActivity(AccountLogin.class).setup().get();
        ((CheckBox) login.findViewById(R.id.account_login_cb_privacy)).setChecked(true);
    }

    private void submit(String name, String password) {
        ((EditText) login.findViewById(R.id.account_login_usr_name)).setText(name);
        ((EditText) login.findViewById(R.id.account_login_password)).setText(password);
        login.findViewById(R.id.account_login_bt).performClick();
    }

    private Intent waitForStart() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // value the condition saw and returns it.
        Ui.waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void refusesIncompleteInputWithTheAppsMessages() {
        submit("", "x");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // An account with an @ and a suffix gets its own message.
        submit("20230001@school.example", "x");
        assertEquals("账号不需要输入@及后缀", ShadowToast.getTextOfLatestToast());
        // A password of only spaces counts as missing.
        submit("20230001", "  ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInWithTheServersAccountAndOpensMain() {
        submit("20230001", "Abc12345");
        assertEquals(Main.class.getName(), waitForStart().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The token stored in AppPrefs is the one the server's session map ties to this account.
        assertEquals("20230001", rule.server.accounts.sessions.get(AppPrefs.getInstance().getToken()));
        // The profile reaches the server asynchronously, so the test waits for it.
        Ui.waitFor(() -> rule.server.home.users.containsKey("20230001"));
        assertEquals("张三", rule.server.home.users.get("20230001").get("userName").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        submit("20230001", "wrong");
        Ui.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void expiredPasswordIsResetAndTheNewOneWorks() {
        submit("20230002", "Old12345");
        // For this account, the login leads to ResetLoginPwd instead of Main.
        Intent reset = waitForStart();
        assertEquals(ResetLoginPwd.class.getName(), reset.getComponent().getClassName());

        // Building the page from the started intent hands it that intent's extras.
        ResetLoginPwd page = Robolectric.buildActivity(ResetLoginPwd.class, reset).setup().get();
        ((EditText) page.findViewById(R.id.reset_pwd_new)).setText("New12345");
        ((EditText) page.findViewById(R.id.reset_pwd_confirm)).setText("New12345");
        page.findViewById(R.id.reset_pwd_save).performClick();
        // The page finishes when saving ends, and a toast reports the reset.
        Ui.waitFor(page::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // The same login screen then accepts the new password.
        submit("20230002", "New12345");
        assertEquals(Main.class.getName(), waitForStart().getComponent().getClassName());
    }
}
