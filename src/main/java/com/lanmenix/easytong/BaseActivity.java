/*
 * Base for the app's screens: the dark status bar is applied before super.onCreate and grayscale
 * after it. PageTracker records the activity when it pauses and is reset when it resumes or is
 * destroyed.
 */
package com.lanmenix.easytong;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.common.GrayscaleHelper;
import app.common.StatusBarUtil;
import app.res.PageTracker;

public class BaseActivity extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        StatusBarUtil.applyDarkStatusBar(this);
        super.onCreate(savedInstanceState);
        GrayscaleHelper.applyGrayscale(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PageTracker.getInstance().reset();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PageTracker.getInstance().record(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PageTracker.getInstance().reset();
    }

}
