/*
 * Confirms a bound email: the address from the "mail" extra is shown, and any click handled by
 * onClick closes the screen. On destroy the shared ResultNotifier result is set to null.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;
import app.common.ResultNotifier;

public class BindMailSucceed extends BaseActivity {

    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_mail_succeed);

        LoginHelper helper = new LoginHelper(this);
        helper.setTitle("绑定邮箱");
        Intent intent = getIntent();
        String mail = intent.getStringExtra("mail");
        TextView num = findViewById(R.id.bind_mail_succeed_num);
        num.setText(mail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResultNotifier.getInstance().setResult(null);
    }
}
