/*
 * Confirms a bound phone number: the number from the "phone" extra is shown, and any click handled
 * by onClick closes the screen. On destroy the shared ResultNotifier result is set to null.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;
import app.common.ResultNotifier;

public class BindPhoneSucceed extends BaseActivity {

    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_succeed);

        LoginHelper helper = new LoginHelper(this);
        helper.setTitle("绑定手机");
        TextView phone = findViewById(R.id.bind_phone_succeed_num);
        Intent intent = getIntent();
        String phoneStr = intent.getStringExtra("phone");
        phone.setText(phoneStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResultNotifier.getInstance().setResult(null);
    }
}
