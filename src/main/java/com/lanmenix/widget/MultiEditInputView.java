/*
 * Inflates a layout holding an edit box and a counter into this vertical layout and keeps the
 * counter in step with the box. A length filter caps the input at MAX_LENGTH characters. After
 * every change, the counter shows the current length over that cap, and it starts at "0/200"
 * before any typing. getContentText trims its result, so the counter can include spaces that the
 * returned string drops.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

/**
 * A multi-line text box with a "typed/allowed" counter under it (at most MAX_LENGTH characters).
 */
public class MultiEditInputView extends LinearLayout implements TextWatcher {
    private static final int MAX_LENGTH = 200;

    private EditText contentEdit;
    private TextView countText;

    public MultiEditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.multi_edit_input, this, true);
        contentEdit = findViewById(R.id.et_multi_input);
        countText = findViewById(R.id.tv_multi_count);
        // setFilters replaces any filters given in the layout file. The cap applies to typed and
        // pasted text alike, so s.length() stays within MAX_LENGTH.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        contentEdit.addTextChangedListener(this);
        showCount(0);
    }

    /** The typed text, trimmed. */
    public String getContentText() {
        return contentEdit.getText().toString().trim();
    }

    private void showCount(int length) {
        countText.setText(length + "/" + MAX_LENGTH);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showCount(s.length());
    }
}
