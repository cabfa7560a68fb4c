/*
 * Wraps the dot_msg layout to display an unread-count text. The constructor inflates the layout
 * into this frame and caches the text view that setDotNum writes to.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

public class DotText extends FrameLayout {
    TextView unReadView;

    public DotText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.dot_msg, this);
        unReadView = findViewById(R.id.tv_un_read);

    }

    public void setDotNum(String dotNum){
        unReadView.setText(dotNum);
    }
}
