/*
 * Shows the result of a WeChat payment that the WeChat SDK hands back to this activity. onCreate
 * inflates the result layout and creates the IWXAPI with an app id obtained through LoginHelper.
 * It then passes the launching intent to handleIntent, which calls back into onResp. onNewIntent
 * repeats this for later intents that reach the same instance. onResp writes success or failure
 * text, an icon and a color into the message view.
 */
package com.lanmenix.smartandroid.wxapi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.easytong.BaseActivity;
import com.lanmenix.qinghailigong.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import callback.FinishableView;
import app.common.LoginHelper;
import app.common.ResultNotifier;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, FinishableView, View.OnClickListener {

    private IWXAPI api;
    private TextView resultMsgView;

    /**
     * initViews must run before handleIntent in onCreate, because onResp writes into
     * resultMsgView.
     */
    private void initViews() {
        TextView backView = findViewById(R.id.wx_pay_result_title_back);
        Button backBtn = findViewById(R.id.wx_pay_result_back);
        resultMsgView = findViewById(R.id.wx_pay_result_msg);

        backBtn.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set to
     * its minimum width and height.
     */
    private Drawable getScaledDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back and both back views report to ResultNotifier with this activity. Closing happens
        // only through finishView.
        ResultNotifier.getInstance().setResult(this);
    }

    @Override
    public void onClick(View v) {
        ResultNotifier.getInstance().setResult(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_pay_result);

        initViews();

        // The app id is the "AppID" field of the remote value named "GetWeixinPayInfo", read
        // through LoginHelper.
        api = WXAPIFactory.createWXAPI(this,
                new LoginHelper(this).getRemoteValue("GetWeixinPayInfo", "AppID"));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result intent before that intent is
        // handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            resultMsgView.setText("微信充值成功");
            resultMsgView.setCompoundDrawables(null, getScaledDrawable(R.drawable.success), null, null);
            resultMsgView.setTextColor(getResources().getColor(R.color.bar_blue_front));
        } else {
            // Every non-OK error code lands in this branch. The SDK's errStr is shown when
            // present; otherwise the generic failure text is used.
            if (baseResp.errStr != null) {
                resultMsgView.setText(baseResp.errStr);
            } else {
                resultMsgView.setText("微信充值失败");
            }
            resultMsgView.setCompoundDrawables(null, getScaledDrawable(R.drawable.pay_failed_icon), null, null);
            resultMsgView.setTextColor(Color.parseColor("#EB4F38"));
        }
    }

    @Override
    public void finishView() {
        finish();
    }
}
