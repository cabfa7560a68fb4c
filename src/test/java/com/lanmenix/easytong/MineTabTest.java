/*
 * Hosts MineFragment in a plain FragmentActivity and follows it into MyCenter and AccountDetail,
 * with the ServerRule server behind every request. openMyCenter loads the home services before
 * adding the fragment, checks the name, card and first service the fragment shows, and then opens
 * MyCenter. The logout test checks both sides. On the device it checks the intent to AccountLogin
 * and the cleared flags. On the server it checks that the session and the push binding that logIn
 * made are gone.
 */
package com.lanmenix.easytong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.ApiConstants;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.tabs.MineFragment;
import standin.ServerRule;
import standin.Ui;

import static com.lanmenix.easytong.MineLogin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, the personal centre, personal info and logout. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private MyCenter openMyCenter() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginHelper helper = new LoginHelper(host);
        // The home services, as the start page keeps them after login.
        assertTrue(helper.postEncrypted(BASE, "/eusp-terminal-management/syyysz/v2/getGrszsyyy",
                RequestBuilder.buildTerminalOnly(ApiConstants.APP_ID, helper.getDataValue(LOGIN, "login_token"))));
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MineFragment()).commitNow();
        assertEquals("张三", text(host, R.id.mine_name));
        assertEquals("20230001", text(host, R.id.mine_card));
        ListView services = host.findViewById(R.id.mine_service_list);
        assertEquals("校园卡充值", ((TextView) services.getAdapter().getView(0, null, services)
                .findViewById(R.id.item_mine_service_name)).getText().toString());
        click(host, R.id.mine_center);
        return next(host, MyCenter.class);
    }

    @Test
    public void logoutFromMyCenterLandsOnLoginWithTheFlagsCleared() {
        assertTrue(logIn("20230001", "Abc12345"));
        // The login token is read before logout so that the server's sessions can be checked for
        // it afterwards; reading stored data does not need the activity to be set up.
        String loginToken = new LoginHelper(Robolectric.buildActivity(FragmentActivity.class).get())
                .getDataValue(LOGIN, "login_token");
        MyCenter center = openMyCenter();
        assertEquals("版本号 1.2.6", text(center, R.id.my_center_version));

        // The binding was made by the bindTerminalCampusNo call in logIn; checking it first shows
        // that its later absence comes from logout.
        assertTrue(rule.server.home.bindings.containsKey("20230001"));
        click(center, R.id.my_center_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(center::isFinishing);

        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(AccountLogin.class.getName(), intent.getComponent().getClassName());
        // The intent must carry FLAG_ACTIVITY_CLEAR_TOP among its flags; the mask test ignores any
        // other flags.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(loggedIn(center));
        // The default is true, so the check fails unless the key is present and stored as false.
        assertFalse(center.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE).getBoolean("IsAutoLogin", true));
        assertFalse(rule.server.accounts.sessions.containsKey(loginToken));
        assertFalse(rule.server.home.bindings.containsKey("20230001"));
    }

    @Test
    public void personalInfoShowsWhatTheServerHolds() {
        assertTrue(logIn("20230001", "Abc12345"));
        rule.server.accounts.byName.get("20230001").addProperty("dzxx", "zhangsan@example.com");
        MyCenter center = openMyCenter();
        click(center, R.id.my_center_personal_info);
        AccountDetail detail = next(center, AccountDetail.class);
        // The mail field is filled by a fetch from the server, and waiting for "@" marks that the
        // reply has been shown.
        Ui.waitFor(() -> text(detail, R.id.account_detail_mail).contains("@"));
        assertEquals("张三", text(detail, R.id.account_detail_name));
        assertEquals("20230001", text(detail, R.id.account_detail_card));
        assertEquals("学生", text(detail, R.id.account_detail_type));
        assertEquals("13800****01", text(detail, R.id.account_detail_phone));
        assertEquals("zhangsan@example.com", text(detail, R.id.account_detail_mail));
    }
}
