/*
 * Binds an email address in two steps: the get-code button sends a captcha to the typed address
 * (request 2) and locks itself for 60 seconds, and the next button sends address, code and the
 * "psd" password (request 1). On success it opens BindMailSucceed with the address and closes. A
 * failed captcha request ends the lockout early. The prompt text is shown both for an address that
 * fails LoginHelper.isEmail and while the input contains Chinese characters.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ToastUtil;

public class BindMail extends BaseActivity implements RequestCallback, TextWatcher {

    private LoginHelper helper;

    private String mail, verCode, password;

    private EditText mailInput, codeInput;

    private Button getCodeButton;

    private TextView promptText;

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
            // setCodeButtonEnabled(true) also restores the button's normal label.
            setCodeButtonEnabled(true);
        }
    };

    /**
     * 验证邮箱，符合返回true，不符合返回false
     */
    private boolean validateMail(String mail) {
        if (LoginHelper.isEmail(mail)) {
            // promptText is shared with afterTextChanged, which shows or hides it again on the
            // next edit.
            promptText.setVisibility(View.GONE);
            return true;
        }
        promptText.setVisibility(View.VISIBLE);
        return false;
    }

    private void initViews() {
        mailInput = findViewById(R.id.bind_mail_num);
        mailInput.addTextChangedListener(this);
        codeInput = findViewById(R.id.bind_mail_ver_code);
        getCodeButton = findViewById(R.id.bind_mail_get_ver_code);
        promptText = findViewById(R.id.bind_mail_prompt);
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
        setContentView(R.layout.bind_mail);
        helper = new LoginHelper(this);
        helper.setTitle("绑定邮箱");
        Intent intent = getIntent();
        // Null when this screen is not opened from CheckPassword. doRequest then sends ""
        // instead.
        password = intent.getStringExtra("psd");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating the button after the screen is gone.
        countDown.cancel();
    }

    @Override
    public void onRequestSuccess(int method) {
        helper.dismissProgressDialog();
        if (method == 1) {
            Intent intent = new Intent(this, BindMailSucceed.class);
            intent.putExtra("mail", mail);
            startActivity(intent);
            // Finishing after the launch means back from the success screen does not return to
            // this form.
            finish();
        }
    }

    @Override
    public boolean doRequest(int method) {
        String url, json;
        boolean result = false;
        if (method == 1) {
            // 绑定邮箱
            if (password == null) {
                password = "";
            }
            url = "/eusp-terminal-user-center/grxxpz/bindMail";
            // mail and verCode were read in onClick before this request was started.
            json = RequestBuilder.buildMailReset(mail, verCode, password);
            result = helper.postEncrypted("https://card.campus.example/tpi/", url, json);

        } else if (method == 2) {
            // 获取验证码
            url = "/eusp-terminal-user-center/grxxpz/sendMailCaptcha";
            json = RequestBuilder.buildMail(mail);
            result = helper.postEncrypted("https://card.campus.example/tpi/", url, json);
        }
        return result;
    }

    @Override
    public void onRequestFailure(int method) {
        helper.dismissProgressDialog();
        if (method == 1) {
            ToastUtil.showToast(helper.getMessage("/eusp-terminal-user-center/grxxpz/bindMail"));
        } else if (method == 2) {
            ToastUtil.showToast(helper.getMessage("/eusp-terminal-user-center/grxxpz/sendMailCaptcha"));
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
        // The address is read for both buttons and must be non-empty before either does anything.
        mail = mailInput.getText().toString().trim();
        if ("".equals(mail)) {
            ToastUtil.showToast("请先输入邮箱号");
            return;
        }
        if (id == R.id.bind_mail_get_ver_code) {
            // 获取验证码
            if (validateMail(mail)) {
                setCodeButtonEnabled(false);
                //开始60秒倒计时
                countDown.start();
                helper.startRequestThread(this, 2);
            }
        } else if (id == R.id.bind_mail_next) {
            // 下一步
            verCode = codeInput.getText().toString().trim();
            if ("".equals(verCode)) {
                ToastUtil.showToast("请先输入验证码");
                return;
            }
            helper.startRequestThread(this, 1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 注意：当输入内容变化时会回调该方法！也就是内容变化就调用该方法
        //取出EditText里的内容
        String content = s.toString().trim();

        // 查看EditText里是否有中文
        boolean hasChinese = LoginHelper.containsChinese(content);
        // Runs after every edit, so a prompt shown by validateMail is hidden again once the text
        // changes and has no Chinese characters.
        if (hasChinese) {
            promptText.setVisibility(View.VISIBLE);
        } else {
            promptText.setVisibility(View.GONE);
        }
    }
}
