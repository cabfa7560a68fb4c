/*
 * Builds a four-by-three number pad in code and collects up to six typed digits in a
 * StringBuilder. onClick reads each key from its button's text, so the labels in KEYS are also the
 * values. Digits are appended and reported to the number listener, and the delete label removes
 * the last digit and reports that. When the sixth digit lands, the complete listener gets the
 * whole string. Both listeners must be set before the first key press.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.common.listener.PasswordCallback;
import callback.NumberKeyListener;

/**
 * A number pad for a six-digit payment password: it reports each key and, at the sixth digit,
 * the whole password.
 */
public class Keyboard extends LinearLayout implements View.OnClickListener {
    private static final int LENGTH = 6;
    private static final String DELETE = "删除";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private final StringBuilder password = new StringBuilder();
    private PasswordCallback completeListener;
    private NumberKeyListener numberListener;

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                Button key = new Button(context);
                // row * 3 + col walks KEYS in reading order; for example, row 3, col 2 gives index
                // 11, the delete key.
                key.setText(KEYS[row * 3 + col]);
                // The empty tenth label becomes a disabled blank key, so onClick never receives an
                // empty text for parseInt.
                key.setEnabled(KEYS[row * 3 + col].length() > 0);
                key.setOnClickListener(this);
                line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnPasswordCompleteListener(PasswordCallback listener) {
        completeListener = listener;
    }

    public void setOnNumberClickedListener(NumberKeyListener listener) {
        numberListener = listener;
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        if (DELETE.equals(key)) {
            // Delete on an empty password does nothing and tells no listener.
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
                numberListener.onDeleteClicked();
            }
            return;
        }
        // Once the password is full, digit presses are ignored; only delete can shorten it.
        if (password.length() == LENGTH) {
            return;
        }
        password.append(key);
        numberListener.onNumberClicked(Integer.parseInt(key));
        if (password.length() == LENGTH) {
            completeListener.onPasswordComplete(password.toString());
        }
    }
}
