/*
 * Sets the layout and the title, and opens VersionList or SupportCenter from two entries. Both
 * views share one click listener that tells them apart by id.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;

/**
 * 关于页：应用名称和版本号，进入功能介绍（版本历史）和帮助中心。
 */
public class About extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Only the two views registered in onCreate reach this switch; any other id does nothing.
        switch (v.getId()) {
            case R.id.about_function:
                startActivity(new Intent(this, VersionList.class));
                break;
            case R.id.about_help:
                startActivity(new Intent(this, SupportCenter.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        LoginHelper helper = new LoginHelper(this);
        helper.setTitle("关于");
        // Listeners are set after setContentView, since findViewById finds nothing before the
        // layout is set.
        findViewById(R.id.about_function).setOnClickListener(this);
        findViewById(R.id.about_help).setOnClickListener(this);
    }
}
