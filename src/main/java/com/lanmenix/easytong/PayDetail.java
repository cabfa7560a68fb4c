/*
 * Shows one transaction's details, each read from a string extra of the Intent that started this
 * screen: "Status", "WalletName", "ItemMoney", "BusinessName", "ItemName" and "Time".
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;

/**
 * 账户详单
 */
public class PayDetail extends BaseActivity {
    private Intent intent;// 上一个活动传送过来的Intent
    /**
     * 初始化控件
     */
    private void initViews() {
        TextView statusText = findViewById(R.id.pay_detail_status);
        TextView payMoneyText = findViewById(R.id.pay_detail_money);
        TextView payMerchantText = findViewById(R.id.pay_detail_merchant);
        TextView payWalletText = findViewById(R.id.pay_detail_name);
        TextView payTimeText = findViewById(R.id.pay_detail_opt_time);
        TextView endPromptText = findViewById(R.id.pay_detail_End_prompt);
        TextView walletNameText = findViewById(R.id.pay_detail_wallet);
        String status = intent.getStringExtra("Status");
        statusText.setText(status);
        // The end prompt is the status without its first character, followed by the R.string.time
        // text; a four-character status, for example, keeps its last three. Status must be present
        // and non-empty, or this line throws.
        endPromptText.setText(status.substring(1) + getString(R.string.time));
        walletNameText.setText(intent.getStringExtra("WalletName"));
        payMoneyText.setText(intent.getStringExtra("ItemMoney"));
        payMerchantText.setText(intent.getStringExtra("BusinessName"));
        payWalletText.setText(intent.getStringExtra("ItemName"));
        payTimeText.setText(intent.getStringExtra("Time"));
    }
    /**
     * 生命周期回调
     * @param savedInstanceState 保存有该活动状态的包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_detail);
        // Stored before initViews, which reads every extra from it.
        intent = getIntent();
        initViews();
        LoginHelper helper = new LoginHelper(this);
        helper.setTitle(getString(R.string.pay_detail));
    }
}
