/*
 * Builds PayDetail and PayFailed straight from hand-made intents, with no ServerRule and no login.
 * The detail test checks the label chosen from the Status extra, along with one field copied from
 * the extras. The failed test checks that the back button finishes the screen.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** PayDetail and PayFailed, which nothing in the app opens yet, with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class PayDetailTest {

    @Test
    public void detailNamesItsTimeAfterTheStatus() {
        Intent intent = new Intent().putExtra("Status", "已消费").putExtra("ItemMoney", "12.00")
                .putExtra("BusinessName", "第一食堂").putExtra("ItemName", "餐费")
                .putExtra("WalletName", "电子钱包").putExtra("Time", "2024-01-01 12:00");
        PayDetail detail = Robolectric.buildActivity(PayDetail.class, intent).setup().get();
        // The time label is chosen from the Status extra; this status gives the label for a
        // consumption time.
        assertEquals("消费时间", ((TextView) detail.findViewById(R.id.pay_detail_End_prompt)).getText().toString());
        assertEquals("第一食堂", ((TextView) detail.findViewById(R.id.pay_detail_merchant)).getText().toString());
    }

    @Test
    public void failedScreenClosesOnConfirm() {
        PayFailed failed = Robolectric.buildActivity(PayFailed.class).setup().get();
        failed.findViewById(R.id.pay_failed_back).performClick();
        // isFinishing is already true right after the click, so finish is called within the click
        // handler.
        assertTrue(failed.isFinishing());
    }
}
