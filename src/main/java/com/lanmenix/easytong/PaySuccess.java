/*
 * Shows the amounts of a completed payment: payable, discount, manager fee and real money, each
 * read through LoginHelper.getRemoteValue under one of two response tags. The "CategoryID" extra
 * picks the tag. The back press and the title back button hand this activity to the ResultNotifier
 * singleton, which can close it through finishView.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import callback.FinishableView;

import app.common.ResultNotifier;
import app.common.LoginHelper;

/**
 * 付款结果页面
 */
public class PaySuccess extends BaseActivity implements FinishableView, View.OnClickListener {
    /**
     * 初始化控件并对返回按钮添加事件
     */
    private void initViews() {
        TextView titleText = findViewById(R.id.title_second_text);
        TextView resultMessageText = findViewById(R.id.result_msg);
        // The title back control is a TextView used as a button.
        TextView backButton = findViewById(R.id.title_second_back);
        titleText.setText(R.string.deal_detail);
        resultMessageText.setText(R.string.pay_success);
        backButton.setOnClickListener(this);
    }
    /**
     * Activity的生命周期方法，用来初始化此Activity
     * 
     * @param savedInstanceState
     *            保存有该Activity状态的包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success);
        LoginHelper helper = new LoginHelper(this);
        // initViews only sets the title, the message and the back listener; the amounts are filled
        // below.
        initViews();
        TextView payableText = findViewById(R.id.pay_success_payable);
        TextView discountText = findViewById(R.id.pay_success_discount);
        TextView managerFeeText = findViewById(R.id.pay_success_manager);
        TextView realMoneyText = findViewById(R.id.pay_success_real);
        Intent receivedIntent = getIntent();
        // A missing extra defaults to 2, which selects the "QRPay" values.
        int categoryID = receivedIntent.getIntExtra("CategoryID", 2);
        String qrPayParentTag = "QRPay";
        String getOrderParentTag = "GetOrderByCode";
        // Any other ID, such as 1, reads the same four keys under "GetOrderByCode" instead.
        if (categoryID == 2) {
            payableText.setText(helper.getRemoteValue(qrPayParentTag, "NeedMoney"));
            discountText.setText(helper.getRemoteValue(qrPayParentTag, "Discount"));
            managerFeeText.setText(helper.getRemoteValue(qrPayParentTag, "ManagerFee"));
            realMoneyText.setText(helper.getRemoteValue(qrPayParentTag, "RealMoney"));
        } else {
            payableText.setText(helper.getRemoteValue(getOrderParentTag, "NeedMoney"));
            discountText.setText(helper.getRemoteValue(getOrderParentTag, "Discount"));
            managerFeeText.setText(helper.getRemoteValue(getOrderParentTag, "ManagerFee"));
            realMoneyText.setText(helper.getRemoteValue(getOrderParentTag, "RealMoney"));
        }
    }
    /**
     * 父类在按下返回按钮时调用，调用父类方法，并调用返回结果入口
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ResultNotifier.getInstance().setResult(PaySuccess.this);
    }
    /**
     * 对于返回按钮的点击事件，调用返回结果的入口
     * @param v 被点击的按钮
     */
    @Override
    public void onClick(View v) {
        ResultNotifier.getInstance().setResult(PaySuccess.this);
    }
    /**
     * 供结果入口调用，销毁该Activity
     */
    @Override
    public void finishView() {
        finish();
    }
}
