/*
 * Binds a phone number in two steps: the get-code button sends a captcha to the typed number
 * (request 2) and locks itself for 60 seconds, and the next button sends number, code and the
 * "psd" password (request 1). Success closes this screen and opens BindPhoneSucceed with the
 * number. A failed captcha request ends the lockout early. Only emptiness is checked on the number
 * and the code.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ToastUtil;

public class BindPhone extends BaseActivity implements RequestCallback {

    private LoginHelper helper;

    private String phone, verCode, password;

    private EditText phoneInput, codeInput;

    private Button getCodeButton;

    // 获取验证码倒计时
    CountDownTimer countDown = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time: with 42,700 ms left the button shows
            // 42.
            getCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            setCodeButtonEnabled(true);
        }
    };

    private void initViews() {
        phoneInput = findViewById(R.id.bind_phone_num);
        codeInput = findViewById(R.id.bind_phone_ver_code);
        getCodeButton = findViewById(R.id.bind_phone_get_ver_code);
    }

    /**
     * 更改获取验证码按钮的状态
     *
     * @param clickEnabled true可点击、否则不可点击
     */
    private void setCodeButtonEnabled(boolean clickEnabled) {
        if (clickEnabled) {
            getCodeButton.setText("获取验证码");
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getResources().getColor(R.color.state_font_color));
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getResources().getColor(R.color.font_lite_grey));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone);
        helper = new LoginHelper(this);
        helper.setTitle("绑定手机");
        Intent intent = getIntent();
        // Null when this screen is not opened from CheckPassword. doRequest then sends ""
        // instead.
        password = intent.getStringExtra("psd");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from touching the button once the screen is destroyed.
        countDown.cancel();
    }

    @Override
    public void onRequestSuccess(int method) {
        helper.dismissProgressDialog();
        if (method == 1) {
            // finish() only marks this screen to close, so the launch below still happens, and
            // back from the success screen skips this form.
            finish();
            Intent intent = new Intent(BindPhone.this, BindPhoneSucceed.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
        }
    }

    @Override
    public boolean doRequest(int method) {
        String url, json;
        boolean result = false;
        if (method == 1) {
            // 绑定手机
            if (password == null) {
                password = "";
            }
            url = "/eusp-terminal-user-center/grxxpz/bindPhone";
            // phone and verCode are set in onClick before request 1 is started.
            json = RequestBuilder.buildPhoneReset(phone, verCode, password);
            result = helper.postEncrypted("https://card.campus.example/tpi/", url, json);

        } else if (method == 2) {
            // 获取验证码
            url = "/eusp-terminal-user-center/grxxpz/sendPhoneCaptcha";
            json = RequestBuilder.buildPhone(phone);
            result = helper.postEncrypted("https://card.campus.example/tpi/", url, json);
        }
        return result;
    }

    @Override
    public void onRequestFailure(int method) {
        helper.dismissProgressDialog();
        if (method == 1) {
            ToastUtil.showToast(helper.getMessage("/eusp-terminal-user-center/grxxpz/bindPhone"));
        } else if (method == 2) {
            ToastUtil.showToast(helper.getMessage("/eusp-terminal-user-center/grxxpz/sendPhoneCaptcha"));
            // Cancelling keeps onTick from overwriting the restored label, and the button is
            // enabled at once instead of after the countdown.
            countDown.cancel();
            setCodeButtonEnabled(true);
        }
    }

    /**
     * 点击获取验证码、下一步
     */
    public void onClick(View v) {
        int id = v.getId();
        // The number is read for both buttons and must be non-empty before either does anything.
        phone = phoneInput.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.showToast("请先输入手机号");
            return;
        }
        // No format check is made on the number here, unlike the email screen.
        if (id == R.id.bind_phone_get_ver_code) {
            // 获取验证码
            setCodeButtonEnabled(false);
            //开始60秒倒计时
            countDown.start();
            helper.startRequestThread(this, 2);
        } else if (id == R.id.bind_phone_next) {
            // 下一步
            verCode = codeInput.getText().toString().trim();
            if ("".equals(verCode)) {
                ToastUtil.showToast("请先输入验证码");
                return;
            }
            helper.startRequestThread(this, 1);
        }
    }
}
