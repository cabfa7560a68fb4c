/*
 * Shows a payment-failure screen where the back press, the back button and the title back text
 * each pass this activity to the ResultNotifier singleton. That notifier can then close the screen
 * through finishView.
 */
package com.lanmenix.easytong;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import callback.FinishableView;

import app.common.ResultNotifier;

/**
 * 付款失败界面
 */
public class PayFailed extends BaseActivity implements FinishableView, View.OnClickListener {
    /**
     * 初始化控件，并对按钮添加事件
     */
    private void initViews() {
        TextView titleBackText = findViewById(R.id.pay_failed_title_back);
        Button finishButton = findViewById(R.id.pay_failed_back);
        // Both views share onClick, which does not check which one was tapped.
        finishButton.setOnClickListener(this);
        titleBackText.setOnClickListener(this);
    }
    /**
     * Activity的生命周期方法，用于初始化此Activity
     * 
     * @param savedInstanceState
     *            保存有该Activity状态的包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_failed);
        initViews();
    }
    /**
     * 父类在按下返回按钮时调用此方法，此处调用父类该方法，并调用结果的入口
     */
    @Override
    public void onBackPressed() {
        // The default back handling runs before the notifier is told.
        super.onBackPressed();
        ResultNotifier.getInstance().setResult(PayFailed.this);
    }
    /**
     * 对于完成按钮的点击事件，调用结果的入口
     * @param v 被点击的按钮
     */
    @Override
    public void onClick(View v) {
        ResultNotifier.getInstance().setResult(PayFailed.this);
    }
    /**
     * 销毁该活动，供结果入口调用
     */
    @Override
    public void finishView() {
        finish();
    }
}
