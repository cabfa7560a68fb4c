/*
 * Lists app versions from the server and opens VersionDetail for the tapped row. Each onResume
 * asks LoginHelper to run request 1, and doRequest posts the app id with a count of "10". On
 * success, the rows stored under that path are reloaded into versionList, the adapter's backing
 * list. On failure, the server message is shown as a toast.
 */
package com.lanmenix.easytong;

import adapter.VersionAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.ApiConstants;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ToastUtil;

public class VersionList extends BaseActivity implements RequestCallback,
        AdapterView.OnItemClickListener {
    /**
     * Rows keyed by field name; onItemClick reads the versionCode and versionInfo keys.
     */
    private ArrayList<HashMap<String, String>> versionList = new ArrayList<>();
    private VersionAdapter versionAdapter;
    private LoginHelper uiHelper;

    @Override
    public void onRequestSuccess(int requestCode) {
        switch (requestCode) {
            case 1:
                // Cleared first so that a reload on each resume replaces the rows rather than
                // appending to them.
                versionList.clear();
                uiHelper.loadDataList("/eusp-terminal-common-management/ent-tterminal-version/getLastTerminalVersion", versionList);
                versionAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean doRequest(int requestCode) {
        boolean ret = false;
        switch (requestCode) {
            case 1:
                String json = RequestBuilder.buildTerminalCount(ApiConstants.APP_ID, "10");
                ret = uiHelper.postEncrypted("https://ecard.school.example/tpi/", "/eusp-terminal-common-management/ent-tterminal-version/getLastTerminalVersion", json);
                break;
        }
        return ret;
    }

    @Override
    public void onRequestFailure(int requestCode) {
        switch (requestCode) {
            case 1:
                ToastUtil.showToast(uiHelper.getMessage("/eusp-terminal-common-management/ent-tterminal-version/getLastTerminalVersion"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_list);
        versionAdapter = new VersionAdapter(VersionList.this, versionList);
        uiHelper = new LoginHelper(this);
        uiHelper.setTitle("功能介绍");
        ListView list = findViewById(R.id.list_version);
        list.setAdapter(versionAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this, VersionDetail.class);
        // position indexes versionList, which matches the adapter because every reload is followed
        // by notifyDataSetChanged.
        intent.putExtra("versionCode", versionList.get(position).get("versionCode"));
        intent.putExtra("versionInfo", versionList.get(position).get("versionInfo"));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate and each return from a detail
        // page.
        uiHelper.startRequestThread(this, 1);
    }

}
