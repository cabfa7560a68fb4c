/*
 * Static help-center screen that inflates its layout and sets the title-bar text through
 * LoginHelper; nothing else is loaded.
 */
package com.lanmenix.easytong;

import android.os.Bundle;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;

public class SupportCenter extends BaseActivity {
    private LoginHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_center);
        uiHelper = new LoginHelper(this);
        uiHelper.setTitle("帮助中心");
    }
}
