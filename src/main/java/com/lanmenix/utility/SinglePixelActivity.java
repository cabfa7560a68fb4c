package com.lanmenix.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import app.common.SinglePixelManager;

/**
 * A one-pixel screen kept open while the screen is off, so that the app stays in the foreground;
 * SinglePixelManager closes it when the screen comes back on.
 */
public class SinglePixelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        SinglePixelManager.getInstance(this).setActivity(this);
    }
}
