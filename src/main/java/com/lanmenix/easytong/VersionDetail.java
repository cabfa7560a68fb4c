/*
 * Shows one version's notes. The versionCode and versionInfo extras sent by VersionList become the
 * title prefix and the body text. A missing versionCode shows as the literal "null" in the title.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;

public class VersionDetail extends BaseActivity {
    private LoginHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_detail);
        uiHelper = new LoginHelper(this);
        Intent intent = getIntent();
        String versionCode = intent.getStringExtra("versionCode");
        String versionInfo = intent.getStringExtra("versionInfo");
        uiHelper.setTitle(versionCode + "版本介绍");
        TextView content = findViewById(R.id.version_detail_content);
        content.setText(versionInfo);
    }
}
