/*
 * Tests the scan-to-transfer screen against a server rule. setUp logs in, fetches the account,
 * photo and transfer-wallet answers through CardSession, and opens ScanTransfer with a Msg array
 * that carries the payee account 100002 and wallet 1. One test picks the second wallet through
 * WalletSelectActivity, sends 3.5 and checks both balances on the server. Another sends more than
 * the balance and expects the server to refuse it. A third clears the stored session and
 * preferences, then checks that a failed wallet fetch closes the dialog it showed.
 */
package com.lanmenix.easytong;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.RequestBuilder;
import app.common.UserSession;
import app.res.WalletSelectActivity;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTransferTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private ScanTransfer transfer;

    /** Signed in as 20230001 (张三) with the card answers cached, ScanTransfer opened on 李四's code (100002, wallet 1). */
    @Before
    public void setUp() {
        // The static cookie is cleared so that the login below starts without a value from an
        // earlier test.
        UserSession.cookie = null;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ServerRule.login("20230001", "Abc12345");
        // Fetching these first fills in the name, department and balance that the screen shows as
        // soon as it opens.
        CardSession.fetch(home, "GetAccInfoByPercode", "{\"PerCode\":\"20230001\"}", true);
        CardSession.fetch(home, "GetAccPhoto", "{\"AccNum\":\"100001\"}", true);
        CardSession.fetch(home, "GetQRTransferWallet", RequestBuilder.buildTransferWalletRequest("100001"), false);
        Intent intent = new Intent().putExtra("Msg", new String[]{"", "1", "", "", "100002", "", "", "", "", "1"});
        transfer = Robolectric.buildActivity(ScanTransfer.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) transfer.findViewById(id)).getText().toString();
    }

    /**
     * Types the amount, taps next, and then enters the PIN on the dialog that opens, using
     * ScanPayTest's keypad helper.
     */
    private void send(String amount, String pin) {
        ((EditText) transfer.findViewById(R.id.wallet_opt_money)).setText(amount);
        transfer.findViewById(R.id.scan_transfer_next).performClick();
        ScanPayTest.typePin(pin);
    }

    @Test
    public void transferFromTheChosenWalletMovesTheMoney() throws Exception {
        assertEquals("张三", text(R.id.scan_transfer_acc));
        assertEquals("计算机学院", text(R.id.scan_transfer_dep));
        assertEquals("100.00", text(R.id.wallet_opt_balance));

        transfer.findViewById(R.id.wallet_opt_change).performClick();
        // The chooser is started after an asynchronous step, so the test waits until the start for
        // a result is queued.
        Ui.waitFor(() -> shadowOf(transfer).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult choice = shadowOf(transfer).getNextStartedActivityForResult();
        // Robolectric also records a start for a result among the plain started activities;
        // removing it here keeps the later wait for the success screen from picking up the wallet
        // chooser.
        shadowOf(transfer).getNextStartedActivity();
        WalletSelectActivity wallets = Robolectric.buildActivity(WalletSelectActivity.class, choice.intent).setup().get();
        ListView list = wallets.findViewById(R.id.wallet_select_list);
        assertEquals(2, list.getCount());
        // Position 1 picks the second wallet.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(transfer).receiveResult(choice.intent, shadowOf(wallets).getResultCode(),
                shadowOf(wallets).getResultIntent());
        assertEquals("副卡", text(R.id.wallet_opt_card));
        assertEquals("5.00", text(R.id.wallet_opt_balance));

        // Sending 3.5 from 5.00 must leave 1.50 in wallet 1000012, and the payee's wallet 1000021
        // must go from 20.00 to 23.50.
        send("3.5", "123456");
        Ui.waitFor(() -> shadowOf(transfer).peekNextStartedActivity() != null);
        Intent next = shadowOf(transfer).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
        SuccessActivity done = Robolectric.buildActivity(SuccessActivity.class, next).setup().get();
        assertEquals("转账成功", ((TextView) done.findViewById(R.id.success_msg)).getText().toString());
        assertEquals("1.50", rule.server.scanPay.balance("100001", "1000012", "1"));
        assertEquals("23.50", rule.server.scanPay.balance("100002", "1000021", "1"));
    }

    @Test
    public void moreThanTheBalanceIsRefusedByTheServer() throws Exception {
        // 150 is more than the 100.00 in the default wallet; the server's refusal must leave both
        // balances unchanged.
        send("150", "123456");
        Ui.waitFor(() -> "钱包余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100.00", rule.server.scanPay.balance("100001", "1000011", "1"));
        assertEquals("20.00", rule.server.scanPay.balance("100002", "1000021", "1"));
    }

    @Test
    public void withNothingOfTheCardKeptTheScreenOpensAndAFailedWalletFetchEndsItsWait() {
        // Clears the stored session and the default preferences, then opens a new ScanTransfer
        // with the same intent, so it starts with no card data kept.
        new UserSession(transfer).clear();
        PreferenceManager.getDefaultSharedPreferences(transfer).edit().clear().commit();
        ScanTransfer bare = Robolectric.buildActivity(ScanTransfer.class, transfer.getIntent()).setup().get();
        // With no account kept, the wallet fetch fails with the server's account-missing toast,
        // and the dialog shown while waiting must be closed.
        bare.findViewById(R.id.wallet_opt_change).performClick();
        Ui.waitFor(() -> "账户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
