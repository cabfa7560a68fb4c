/*
 * Confirms a QR-code login for another session. The token arrives from the scanner in the intent,
 * and pressing confirm starts request 1, which posts it as JSON together with the stored login
 * token. The result is shown as a toast, and the screen closes on success.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ToastUtil;

public class ScanLogin extends BaseActivity implements RequestCallback {
    private LoginHelper apiHelper;
    private String qrcodeToken;

    @Override
    public void onRequestSuccess(int id) {
        apiHelper.dismissProgressDialog();
        switch (id) {
            case 1:
                ToastUtil.showToast("登录成功");
                finish();
        }
    }

    @Override
    public boolean doRequest(int id) {
        boolean result = false;
        switch (id) {
            case 1:
                String token = apiHelper.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
                String request = RequestBuilder.buildQrcodeLogin(token,qrcodeToken);
                result = apiHelper.postJson("https://portal.example/tpi/", "/eusp-unify-terminal/app-user/casQrcodeLogin", request);
        }
        return result;
    }

    @Override
    public void onRequestFailure(int id) {
        switch (id) {
            case 1:
                ToastUtil.showToast(apiHelper.getMessage("/eusp-unify-terminal/app-user/casQrcodeLogin"));
        }
    }

    /**
     * The confirm button sends the login; any other clicked view closes the screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_login_confirm:
                apiHelper.startRequestThread(this, 1);
                break;
            default:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
        apiHelper = new LoginHelper(this);
        Intent intent = getIntent();
        qrcodeToken = intent.getStringExtra("qrcode_token");
    }
}
