/*
 * onCreate shows a progress dialog and starts request 1 through LoginHelper, and doRequest posts
 * an empty encrypted body to the settings path. On success the rows are filled from the answer
 * held under that path; on failure the server's message is shown. Both outcomes close the progress
 * dialog.
 */
package com.lanmenix.easytong;

import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;
import app.common.ToastUtil;
import app.common.listener.RequestCallback;

/**
 * 个人信息：读取个人信息配置 getGrxxpz，显示姓名（优先用个人中心传来的持卡人姓名 AccName）、校园卡号、
 * 人员类别、手机号（掩码）和邮箱。
 */
public class AccountDetail extends BaseActivity implements RequestCallback {
    private static final String OVERVIEW = "/eusp-terminal-user-center/grxxpz/getGrxxpz";
    private LoginHelper helper;
    private String accName;

    /**
     * A null or empty value shows as a placeholder text, so a missing field never leaves a row
     * blank.
     */
    private void setRow(int id, String value) {
        ((TextView) findViewById(id)).setText(value == null || value.isEmpty() ? "未设置" : value);
    }

    @Override
    public boolean doRequest(int requestId) {
        return helper.postEncrypted("https://ecard.campus.example/tpi/", OVERVIEW, "");
    }

    @Override
    public void onRequestSuccess(int requestId) {
        helper.dismissProgressDialog();
        // The AccName extra, when given and not empty, wins over the xm field of the answer.
        String name = accName == null || accName.isEmpty() ? helper.getDataValue(OVERVIEW, "xm") : accName;
        setRow(R.id.account_detail_name, name);
        setRow(R.id.account_detail_card, helper.getDataValue(OVERVIEW, "xykh"));
        setRow(R.id.account_detail_type, helper.getDataValue(OVERVIEW, "rylb"));
        String phone = helper.getDataValue(OVERVIEW, "sjh");
        // Only an 11-character number is masked; a number of any other length is shown as it is.
        setRow(R.id.account_detail_phone, phone.length() == 11 ? LoginHelper.maskPhoneNumber(phone) : phone);
        setRow(R.id.account_detail_mail, helper.getDataValue(OVERVIEW, "xwyx"));
    }

    @Override
    public void onRequestFailure(int requestId) {
        helper.dismissProgressDialog();
        ToastUtil.showToast(helper.getMessage(OVERVIEW));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_detail);
        helper = new LoginHelper(this);
        helper.setTitle("个人信息");
        // Read before the request starts, because onRequestSuccess uses accName.
        accName = getIntent().getStringExtra("AccName");
        // Shown here and closed in both onRequestSuccess and onRequestFailure.
        helper.showProgressDialog();
        helper.startRequestThread(this, 1);
    }
}
