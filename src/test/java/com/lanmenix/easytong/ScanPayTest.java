/*
 * Drives the scan-to-pay screen against a server rule. setUp logs in, fetches the account, card
 * and order answers through CardSession, and then opens ScanPay on an order number and an amount.
 * A right PIN pays and leads to the receipt. A wrong PIN shows the server's message and leaves the
 * balance and the order unchanged. A second card with too little money is refused before the PIN
 * dialog opens. typePin is also used by the transfer tests and taps keys on the latest dialog's
 * number pad.
 */
package com.lanmenix.easytong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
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
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanPayTest {
    private static final String ORDER = "202401010001";

    @Rule
    public ServerRule rule = new ServerRule();

    private ScanPay pay;

    /** Signed in as 20230001 with the card and order answers cached, ScanPay opened on the canteen order (12.50). */
    @Before
    public void setUp() {
        // UserSession.cookie is static, so without this reset a value from an earlier test could
        // carry over into the login below.
        UserSession.cookie = null;
        // A plain Activity only supplies the context that the CardSession fetches need.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ServerRule.login("20230001", "Abc12345");
        // Fetching these before ScanPay opens lets the screen show the business, card and balance
        // at once, so the test reads them without waiting.
        CardSession.fetch(home, "GetAccInfoByPercode", "{\"PerCode\":\"20230001\"}", false);
        CardSession.fetch(home, "GetAccCardInfo", "{\"AccNum\":\"100001\"}", false);
        CardSession.fetch(home, "GetOrderByNum", RequestBuilder.buildOrderQuery("100001", ORDER, "1000011"), false);
        // The order number sits at index 4 and 1250 at index 5, and the screen shows the amount as
        // 12.5, i.e. 1250 divided by 100.
        Intent intent = new Intent().putExtra("CategoryID", new String[]{"", "", "", "", ORDER, "1250"});
        pay = Robolectric.buildActivity(ScanPay.class, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the PIN on the password dialog's number pad. */
    static void typePin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup keyboard = dialog.findViewById(R.id.input_password_keyboard);
        for (char digit : pin.toCharArray()) {
            for (int row = 0; row < keyboard.getChildCount(); row++) {
                ViewGroup line = (ViewGroup) keyboard.getChildAt(row);
                for (int col = 0; col < line.getChildCount(); col++) {
                    Button key = (Button) line.getChildAt(col);
                    if (key.getText().toString().equals(String.valueOf(digit))) {
                        key.performClick();
                    }
                }
            }
        }
    }

    @Test
    public void rightPinPaysAndShowsTheReceipt() throws Exception {
        assertEquals("第一食堂", text(pay, R.id.scan_pay_business));
        assertEquals("12.5", text(pay, R.id.wallet_opt_money));
        assertEquals("校园卡", text(pay, R.id.wallet_opt_card));
        assertEquals("100.00", text(pay, R.id.wallet_opt_balance));
        pay.findViewById(R.id.scan_pay_next).performClick();
        typePin("123456");
        // Payment finishes asynchronously, so the test waits until a started activity is queued
        // and then takes it.
        Ui.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccess.class.getName(), next.getComponent().getClassName());

        // Builds the receipt from the forwarded intent, because Robolectric does not launch
        // started activities by itself.
        PaySuccess receipt = Robolectric.buildActivity(PaySuccess.class, next).setup().get();
        assertEquals("付款成功", text(receipt, R.id.result_msg));
        // The receipt figures must agree: payable 12.50 less discount 0.50 and the manager amount
        // 0.00 gives 12.00 paid. The server balance must drop by the same amount, from 100.00 to
        // 88.00.
        assertEquals("12.50", text(receipt, R.id.pay_success_payable));
        assertEquals("0.50", text(receipt, R.id.pay_success_discount));
        assertEquals("0.00", text(receipt, R.id.pay_success_manager));
        assertEquals("12.00", text(receipt, R.id.pay_success_real));
        assertEquals("88.00", rule.server.scanPay.balance("100001", "1000011", "1"));

        // Back on the receipt must finish both the receipt and the pay screen below it.
        receipt.findViewById(R.id.title_second_back).performClick();
        assertTrue(receipt.isFinishing());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wrongPinShowsTheServersMessageAndChargesNothing() throws Exception {
        pay.findViewById(R.id.scan_pay_next).performClick();
        typePin("000000");
        Ui.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100.00", rule.server.scanPay.balance("100001", "1000011", "1"));
        // The order has no PaidBy field, which shows it was not marked as paid.
        assertFalse(rule.server.scanPay.orders.get(ORDER).has("PaidBy"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void anotherCardWithTooLittleMoneyIsRefusedBeforeThePin() {
        // The change button starts QRCard for a result. The test builds QRCard from that intent
        // itself and hands its result back with receiveResult.
        pay.findViewById(R.id.wallet_opt_change).performClick();
        ShadowActivity.IntentForResult choice = shadowOf(pay).getNextStartedActivityForResult();
        QRCard cards = Robolectric.buildActivity(QRCard.class, choice.intent).setup().get();
        ListView list = cards.findViewById(R.id.qr_card_list);
        // Two cards are listed; position 1 picks the second one, which has a 5.00 balance.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(pay).receiveResult(choice.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        Ui.waitFor(() -> "5.00".equals(text(pay, R.id.wallet_opt_balance)));
        assertEquals("副卡", text(pay, R.id.wallet_opt_card));

        // The dialog count taken before the tap proves that no PIN dialog opens. Because 12.5 is
        // more than 5.00, the toast is checked straight away, without waiting.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pay.findViewById(R.id.scan_pay_next).performClick();
        assertEquals("钱包余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
