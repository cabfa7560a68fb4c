/*
 * Resets the login password from a new entry and a confirmation entry. Tapping save shows a
 * progress dialog and starts request 1. That request's doRequest posts JSON built from both inputs
 * and a "reset_pwd_token" value read from stored login data. Success shows a toast and finishes
 * the screen, and failure shows the server message.
 */
package com.lanmenix.easytong;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import app.common.RequestBuilder;
import app.common.ToastUtil;
import app.common.LoginHelper;

/**
 * 重置登录密码
 */
public class ResetLoginPwd extends BaseActivity implements RequestCallback {
    private LoginHelper helper;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    /**
     * 初始化输入框
     */
    private void initViews() {
        newPwdInput = findViewById(R.id.reset_pwd_new);
        confirmPwdInput = findViewById(R.id.reset_pwd_confirm);
    }
    /**
     * 成功时回调
     * @param id 请求代号
     */
    @Override
    public void onRequestSuccess(int id) {
        helper.dismissProgressDialog();
        // Only request 1 exists; on success the screen closes.
        switch (id) {
        case 1:
            ToastUtil.showToast("密码重置成功");
            finish();
        }
    }
    /**
     * 执行网络请求
     * @param id 请求代号
     * @return 执行成功（true）执行失败（false）
     */
    @Override
    public boolean doRequest(int id) {
        boolean result = false;
        switch (id) {
        case 1:
            // The token is read when the request runs, from data stored under the login endpoint.
            String token = helper.getDataValue(
                    "/eusp-unify-terminal/app-user/login", "reset_pwd_token");
            // Both inputs are passed untrimmed, exactly as typed; resetPasswordJson receives them
            // along with the token.
            String json = RequestBuilder.resetPasswordJson(newPwdInput.getText()
                    .toString(), confirmPwdInput.getText().toString(), token);
            result = helper.postJson("https://ecard.campus.example/tpi/",
                    "/eusp-unify-terminal/app-user/resetPwd", json);
        }
        return result;
    }
    /**
     * 失败时回调
     * @param id 请求代号
     */
    @Override
    public void onRequestFailure(int id) {
        helper.dismissProgressDialog();
        // The id is not checked, so every failure shows the reset endpoint's message.
        ToastUtil.showToast(helper.getMessage("/eusp-unify-terminal/app-user/resetPwd"));
    }
    /**
     * 按钮点击监听器
     * @param v 被点击的按钮
     */
    public void onClick(View v) {
        // Only the save button starts a request.
        if (v.getId() == R.id.reset_pwd_save) {
            // The progress dialog is shown before the thread starts. Both onRequestSuccess and
            // onRequestFailure dismiss it.
            helper.showProgressDialog();
            helper.startRequestThread(this, 1);
        }
    }
    /**
     * Activity生命周期回调
     * @param savedInstanceState 保存有该Activity状态的包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_login_pwd);
        helper = new LoginHelper(this);
        helper.setTitle("重置密码");
        initViews();
    }
}
