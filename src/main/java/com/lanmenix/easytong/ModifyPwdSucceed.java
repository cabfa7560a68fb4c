/*
 * Shows the password-changed page. Every exit that goes through finish, onClick included, sends
 * result 1 to ResultNotifier.
 */
package com.lanmenix.easytong;

import android.os.Bundle;
import android.view.View;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;
import app.common.ResultNotifier;

/**
 * 修改登录密码成功页。离开本页（按钮、返回键或标题栏返回）时通知 ResultNotifier 的观察者，
 * 参数 1 表示需要退出登录：修改密码页调用登出接口，个人中心解绑推送、登出并回到登录页。
 */
public class ModifyPwdSucceed extends BaseActivity {

    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Sent after super.finish, once for each call of finish.
        ResultNotifier.getInstance().setResult(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd_succeed);
        LoginHelper helper = new LoginHelper(this);
        helper.setTitle("修改登录密码");
    }
}
