/*
 * Checks AccountSecurity and LoginRecord against the server that ServerRule holds, after a
 * MineLogin.logIn. The overview test edits the server's account record before the screen opens, so
 * what the screen fetches must reflect that edit. It then checks the masked phone, the mail and
 * the question status, and the activity each row starts. The records test waits for the list
 * adapter to fill from the server. The last test opens the screen without logging in and expects
 * the server's expired-session toast.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ServerRule;
import standin.Ui;

import static com.lanmenix.easytong.MineLogin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account security overview, its routes, and the login records. */
@RunWith(RobolectricTestRunner.class)
public class MineSecurityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void overviewShowsWhatTheServerHoldsAndRoutesEachRow() {
        assertTrue(logIn("20230001", "Abc12345"));
        // dzxx is added to the stored account after login, so the value can only reach the screen
        // through the screen's own fetch.
        rule.server.accounts.byName.get("20230001").addProperty("dzxx", "zhangsan@example.com");
        AccountSecurity security = Robolectric.buildActivity(AccountSecurity.class).setup().get();
        // Waits until the phone field shows its masked number, a sign the reply has been applied.
        Ui.waitFor(() -> text(security, R.id.account_security_phone_set).contains("*"));
        // The first five and last two digits stay visible: 13800000001 is shown as 13800****01.
        assertEquals("13800****01", text(security, R.id.account_security_phone_set));
        assertEquals("zhangsan@example.com", text(security, R.id.account_security_mail_set));
        assertEquals("未设置", text(security, R.id.account_security_pwd_protect_set));

        click(security, R.id.account_security_bind_phone);
        Intent phone = shadowOf(security).getNextStartedActivity();
        assertEquals(ModifyPhone.class.getName(), phone.getComponent().getClassName());
        // The phone row passes the full number, not the masked one, as the "phone" extra.
        assertEquals("13800000001", phone.getStringExtra("phone"));
        click(security, R.id.account_security_pwd_question);
        assertEquals(PasswordProtect.class.getName(),
                shadowOf(security).getNextStartedActivity().getComponent().getClassName());
        click(security, R.id.account_security_pwd);
        assertEquals(ModifyLoginPwd.class.getName(),
                shadowOf(security).getNextStartedActivity().getComponent().getClassName());
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loginRecordsListTheLoginJustMadeFirst() {
        assertTrue(logIn("20230001", "Abc12345"));
        AccountSecurity security = Robolectric.buildActivity(AccountSecurity.class).setup().get();
        click(security, R.id.account_security_login_record);
        LoginRecord records = next(security, LoginRecord.class);
        ListView list = records.findViewById(R.id.login_record_list);
        // Two records are expected: the login that logIn just made, and a second one the server
        // already holds.
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Android客户端", rowText(first, R.id.login_rec_type));
        assertEquals("127.0.0.1", rowText(first, R.id.login_rec_ip));
        // Only the date prefix is compared, because the time part depends on when the login ran.
        assertTrue(rowText(first, R.id.login_rec_time).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals("HUAWEI P40", rowText(list.getAdapter().getView(1, null, list), R.id.login_rec_device));
    }

    @Test
    public void anExpiredLoginShowsTheServersMessage() {
        AccountSecurity security = Robolectric.buildActivity(AccountSecurity.class).setup().get();
        Ui.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // With the request refused, the phone field is left empty.
        assertEquals("", text(security, R.id.account_security_phone_set));
    }
}
