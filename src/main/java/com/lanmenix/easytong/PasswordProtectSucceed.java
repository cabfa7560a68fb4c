/*
 * Shows the security-question success page with its title; onClick simply closes it.
 */
package com.lanmenix.easytong;

import android.os.Bundle;
import android.view.View;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;

/**
 * 密保问题设置成功页，点击完成返回账户安全页。
 */
public class PasswordProtectSucceed extends BaseActivity {

    public void onClick(View v) {
        // No result is set; the screen that started this one is shown again.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_protect_succeed);
        LoginHelper helper = new LoginHelper(this);
        helper.setTitle("密保问题");
    }
}
