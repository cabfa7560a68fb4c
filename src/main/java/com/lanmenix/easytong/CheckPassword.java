/*
 * Verifies the current password before a protected change: the entered password is sent as request
 * 1, and on success this screen closes and opens the screen chosen by the "check_type" extra,
 * passing the password on as "psd". The same extra picks the prompt text set in onCreate.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ToastUtil;

public class CheckPassword extends BaseActivity implements RequestCallback {

    private LoginHelper helper;

    private String password;

    private EditText pwdInput;

    // check_type 1绑定手机 2绑定邮箱 3密码保护
    private int checkType;

    @Override
    public void onRequestSuccess(int method) {
        // Type 1 opens BindPhone, 2 BindMail and 3 PasswordProtect; with any other value, such as
        // the default 0, this screen only closes.
        if (method == 1) {
            finish();
            if (checkType == 1) {
                Intent intent = new Intent(this, BindPhone.class);
                intent.putExtra("psd", password);
                startActivity(intent);
            } else if (checkType == 2) {
                Intent intent = new Intent(this, BindMail.class);
                intent.putExtra("psd", password);
                startActivity(intent);
            } else if (checkType == 3) {
                Intent intent = new Intent(this, PasswordProtect.class);
                intent.putExtra("psd", password);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean doRequest(int method) {
        String url, json;
        boolean result = false;
        if (method == 1) {
            url = "/eusp-terminal-user-center/grxxpz/checkNowPwd";
            json = RequestBuilder.buildNowPassword(password);
            result = helper.postEncrypted("https://card.campus.example/tpi/", url, json);
        }
        return result;
    }

    @Override
    public void onRequestFailure(int method) {
        // Only request 1 exists, so the method id is not checked.
        ToastUtil.showToast(helper.getMessage("/eusp-terminal-user-center/grxxpz/checkNowPwd"));
    }

    /**
     * 点击下一步
     */
    public void onClick(View v) {
        // 验证密码
        password = pwdInput.getText().toString().trim();
        // An empty password is refused here without sending a request.
        if ("".equals(password)) {
            ToastUtil.showToast("请先输入密码");
            return;
        }
        helper.startRequestThread(this, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_password);
        helper = new LoginHelper(this);
        helper.setTitle("身份验证");

        TextView prompt = findViewById(R.id.check_pwd_prompt);
        Intent intent = getIntent();
        // 0 when the extra is absent; no prompt text is then set.
        checkType = intent.getIntExtra("check_type", 0);
        if (checkType == 1) {
            prompt.setText(getResources().getString(R.string.check_prompt_phone));
        } else if (checkType == 2) {
            prompt.setText(getResources().getString(R.string.check_prompt_mail));
        } else if (checkType == 3) {
            prompt.setText(getResources().getString(R.string.check_prompt_pwd));
        }

        pwdInput = findViewById(R.id.check_pwd_pwd);
    }
}
