/*
 * Fetches the account's login records once when the screen opens and shows them in a list, with an
 * empty view while there are none. onCreate shows the progress dialog and starts request 1 through
 * the helper. doRequest posts only for id 1 and returns false for any other id, and the success
 * path refills records from the helper's stored reply.
 */
package com.lanmenix.easytong;

import android.os.Bundle;
import android.widget.ListView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.LoginRecordAdapter;
import app.common.LoginHelper;
import app.common.ToastUtil;
import app.common.listener.RequestCallback;

/**
 * 登录记录：从 grxxpz/loginRecord 读取当前账号的登录方式、时间、设备和 IP，最新的在前。
 */
public class LoginRecord extends BaseActivity implements RequestCallback {
    private LoginHelper helper;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
    private LoginRecordAdapter adapter;

    @Override
    public boolean doRequest(int requestId) {
        boolean result = false;
        if (requestId == 1) {
            // The same path string is used for the post, for loading the list and for the failure
            // message, so these must change together.
            result = helper.postEncrypted("https://ecard.campus.example/tpi/",
                    "/eusp-terminal-user-center/grxxpz/loginRecord", "");
        }
        return result;
    }

    @Override
    public void onRequestSuccess(int requestId) {
        helper.dismissProgressDialog();
        if (requestId == 1) {
            // Clearing first keeps a repeated request from appending duplicate rows.
            records.clear();
            helper.loadDataList("/eusp-terminal-user-center/grxxpz/loginRecord", records);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestFailure(int requestId) {
        helper.dismissProgressDialog();
        // Unlike the success path, this one does not check the request id.
        ToastUtil.showToast(helper.getMessage("/eusp-terminal-user-center/grxxpz/loginRecord"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_record);
        helper = new LoginHelper(this);
        helper.setTitle("登录记录");
        ListView list = findViewById(R.id.login_record_list);
        // The ListView shows this view whenever the adapter has no rows.
        list.setEmptyView(findViewById(R.id.login_record_empty));
        adapter = new LoginRecordAdapter(this, records);
        list.setAdapter(adapter);
        helper.showProgressDialog();
        helper.startRequestThread(this, 1);
    }
}
