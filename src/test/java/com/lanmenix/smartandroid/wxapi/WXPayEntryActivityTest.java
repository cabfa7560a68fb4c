package com.lanmenix.smartandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.common.HttpSession;
import standin.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/*
 * The OpenSDK's classes carry no valid stack map frames (built for Android's dex, which needs
 * none), so the JVM refuses them; Robolectric instruments them and so writes the frames anew.
 */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The recharge's WeChat order is fetched, then WeChat hands its pay response back in an intent
     * laid out as its SDK's MMessageActV2 lays it out (token, sender, checksum), which opens the
     * result screen.
     */
    private WXPayEntryActivity payResult(int errCode, String errStr) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new HttpSession(page, "GetWeixinPayInfo").requestToSession("{\"AccNum\":\"100001\",\"Money\":\"50\"}"));
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.prepayId = "wx0001";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent sent = new Intent().setClassName(page, WXPayEntryActivity.class.getName()).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, Build.SDK_INT, "com.tencent.mm"));
        return Robolectric.buildActivity(WXPayEntryActivity.class, sent).setup().get();
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.wx_pay_result_msg)).getText().toString();
    }

    @Test
    public void paidShowsSuccessAndBackCloses() {
        WXPayEntryActivity result = payResult(BaseResp.ErrCode.ERR_OK, null);
        assertEquals("微信充值成功", message(result));
        result.findViewById(R.id.wx_pay_result_back).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void failureShowsWeChatsTextOrTheDefault() {
        assertEquals("支付已取消", message(payResult(BaseResp.ErrCode.ERR_USER_CANCEL, "支付已取消")));
        assertEquals("微信充值失败", message(payResult(BaseResp.ErrCode.ERR_COMM, null)));
    }
}
