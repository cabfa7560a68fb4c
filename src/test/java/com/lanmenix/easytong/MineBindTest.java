/*
 * Walks two account-security flows end to end after logging in: binding a mail address through a
 * captcha, and changing the phone number only after a password check. Screens are moved through
 * with helpers imported statically from MineLogin, and each flow ends by checking the shown result
 * and the matching field of the server's account record. Captchas are taken from the server's map
 * of issued codes once the app has requested them.
 */
package com.lanmenix.easytong;

import android.content.Intent;

import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Json;
import standin.ServerRule;
import standin.Ui;

import static com.lanmenix.easytong.MineLogin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bind a mail, change a phone after the password check. */
@RunWith(RobolectricTestRunner.class)
public class MineBindTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void bindMailRefusesABadCaptchaAndTakesTheIssuedOne() {
        // Each flow needs a logged-in account; logIn reports success as a boolean.
        assertTrue(logIn("20230001", "Abc12345"));
        AccountSecurity security = Robolectric.buildActivity(AccountSecurity.class).setup().get();
        Ui.waitFor(() -> "未设置".equals(text(security, R.id.account_security_mail_set)));
        click(security, R.id.account_security_mail);
        BindMail bind = next(security, BindMail.class);

        type(bind, R.id.bind_mail_num, "zhangsan@example.com");
        click(bind, R.id.bind_mail_get_ver_code);
        assertFalse(bind.findViewById(R.id.bind_mail_get_ver_code).isEnabled());
        Ui.waitFor(() -> rule.server.mine.captchas.containsKey("zhangsan@example.com"));
        String captcha = rule.server.mine.captchas.get("zhangsan@example.com");

        // Chooses a code that differs from the issued one, so this first attempt is always wrong.
        type(bind, R.id.bind_mail_ver_code, captcha.equals("123456") ? "654321" : "123456");
        click(bind, R.id.bind_mail_next);
        Ui.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code must leave the account's dzxx field empty; the right one later sets it to
        // the address.
        assertEquals("", Json.str(rule.server.accounts.byName.get("20230001"), "dzxx"));

        type(bind, R.id.bind_mail_ver_code, captcha);
        click(bind, R.id.bind_mail_next);
        BindMailSucceed succeed = awaitNext(bind, BindMailSucceed.class);
        assertEquals("zhangsan@example.com", text(succeed, R.id.bind_mail_succeed_num));
        assertEquals("zhangsan@example.com", Json.str(rule.server.accounts.byName.get("20230001"), "dzxx"));
    }

    @Test
    public void changingThePhoneChecksThePasswordFirst() {
        assertTrue(logIn("20230001", "Abc12345"));
        Intent intent = new Intent().putExtra("phone", "13800000001");
        ModifyPhone modify = Robolectric.buildActivity(ModifyPhone.class, intent).setup().get();
        // The phone extra is shown masked, keeping the first five and last two of its eleven
        // digits.
        assertEquals("13800****01", text(modify, R.id.bind_phone_succeed_num));
        click(modify, R.id.modify_phone_change);
        CheckPassword check = next(modify, CheckPassword.class);
        assertEquals(check.getString(R.string.check_prompt_phone), text(check, R.id.check_pwd_prompt));

        // A wrong password gives an error toast and no move on; only the right one leads to
        // BindPhone.
        type(check, R.id.check_pwd_pwd, "Wrong999");
        click(check, R.id.check_pwd_next);
        Ui.waitFor(() -> "当前密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.check_pwd_pwd, "Abc12345");
        click(check, R.id.check_pwd_next);
        BindPhone bind = awaitNext(check, BindPhone.class);

        type(bind, R.id.bind_phone_num, "13900000009");
        click(bind, R.id.bind_phone_get_ver_code);
        // The captcha is read from the server's record of issued codes, keyed by the new number.
        Ui.waitFor(() -> rule.server.mine.captchas.containsKey("13900000009"));
        type(bind, R.id.bind_phone_ver_code, rule.server.mine.captchas.get("13900000009"));
        click(bind, R.id.bind_phone_next);
        BindPhoneSucceed succeed = awaitNext(bind, BindPhoneSucceed.class);
        assertEquals("13900000009", text(succeed, R.id.bind_phone_succeed_num));
        // The account's yddh field holds the new number once binding succeeds.
        assertEquals("13900000009", Json.str(rule.server.accounts.byName.get("20230001"), "yddh"));
    }
}
