/*
 * Lays out six equal-width boxes and tracks how many are filled in count, which is also the index
 * of the next box to fill. addDigit puts a dot in that box and advances, and removeDigit steps
 * back and clears it. Calls past full or empty are ignored, so a caller can forward every key
 * press.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes that show a dot for each digit typed, never the digit.
 */
public class NumberFrame extends LinearLayout {
    private static final int LENGTH = 6;

    private int count;

    public NumberFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setBackgroundResource(android.R.drawable.edit_text);
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void addDigit() {
        if (count < LENGTH) {
            ((TextView) getChildAt(count++)).setText("●");
        }
    }

    public void removeDigit() {
        if (count > 0) {
            ((TextView) getChildAt(--count)).setText("");
        }
    }
}
