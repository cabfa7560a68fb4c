/*
 * Rewrites the text after each edit into a yuan amount. A leading point gets a zero, and leading
 * zeros before a digit are stripped. Everything from a second point onward is cut, and decimals
 * beyond two are dropped. The text is written back only when it changed; that write re-enters
 * afterTextChanged once with text that is already fixed.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An amount of money in yuan: digits with at most two decimals, no leading zeros, and a lone
 * leading point read as "0.".
 */
public class MoneyEditText extends EditText implements TextWatcher {
    private static final int DECIMALS = 2;

    public MoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String fixed = text;
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        // Stops at "0." or a lone "0"; for example, "007" becomes "7" and "00.5" becomes "0.5".
        while (fixed.length() > 1 && fixed.charAt(0) == '0' && fixed.charAt(1) != '.') {
            fixed = fixed.substring(1);
        }
        int point = fixed.indexOf('.');
        if (point >= 0) {
            int second = fixed.indexOf('.', point + 1);
            if (second >= 0) {
                fixed = fixed.substring(0, second);
            }
            // For example, "3.456" has its point at 1 and 5-1-1=3 decimals, so it is cut to
            // "3.45".
            if (fixed.length() - point - 1 > DECIMALS) {
                fixed = fixed.substring(0, point + 1 + DECIMALS);
            }
        }
        if (!fixed.equals(text)) {
            s.replace(0, s.length(), fixed);
        }
    }
}
