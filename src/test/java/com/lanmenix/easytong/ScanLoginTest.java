/*
 * Tests the screen that confirms a portal login from a scanned code. The screen opens with a
 * qrcode_token extra. Confirming while logged in records the card number against that token on the
 * server, finishes the screen and shows a success toast. Confirming the same token a second time
 * is refused with an expired-code toast, and the screen stays open. Cancel finishes the screen and
 * leaves the token pending on the server.
 */
package com.lanmenix.easytong;

import android.app.Activity;
import android.content.Intent;

import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {
    private static final String TOKEN = "b58d0f13-6c8e-4a1f-8e4b-qrlogin0002";

    @Rule
    public ServerRule rule = new ServerRule();

    /** ScanLogin as Scan opens it for a portal login code. */
    private ScanLogin open() {
        // Passes only the token extra, which is the extra the scan screen puts on the intent when
        // it starts this screen.
        Intent intent = new Intent().putExtra("qrcode_token", TOKEN);
        return Robolectric.buildActivity(ScanLogin.class, intent).setup().get();
    }

    @Test
    public void confirmLogsThePortalInOnce() {
        ServerRule.login("20230001", "Abc12345");
        ScanLogin first = open();
        first.findViewById(R.id.scan_login_confirm).performClick();
        Ui.waitFor(first::isFinishing);
        Ui.waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20230001", rule.server.scanPay.confirmedQrcodes.get(TOKEN));

        // The token was confirmed above, so this second confirmation must show the server's
        // refusal, and the screen must not finish.
        ScanLogin again = open();
        again.findViewById(R.id.scan_login_confirm).performClick();
        Ui.waitFor(() -> "二维码已失效，请刷新后重新扫描".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void cancelLeavesTheCodeUnconfirmed() {
        // No login here: cancel must finish the screen without one, and the token must still be
        // pending on the server.
        ScanLogin login = open();
        login.findViewById(R.id.scan_login_cancel).performClick();
        assertTrue(login.isFinishing());
        assertTrue(rule.server.scanPay.pendingQrcodes.contains(TOKEN));
    }
}
