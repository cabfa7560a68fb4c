package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that scrolls by itself while an item dragged inside it is held near its top or
 * bottom edge, and stops when the drag ends. Its content is measured with no height limit, so a
 * list inside it shows all its rows.
 */
public class ScrollViewForDrag extends ScrollView {
    /** Scroll step per tick, in dp. */
    private static final int STEP_DP = 8;
    private static final long TICK_MS = 16;

    private int autoScrollStep = 0;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (autoScrollStep != 0 && canScrollVertically(autoScrollStep)) {
                scrollBy(0, autoScrollStep);
                postDelayed(this, TICK_MS);
            }
        }
    };

    public ScrollViewForDrag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewForDrag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** y is the finger's y on the screen: inside the edge bands this scrolls that way. */
    public void onDragMove(int y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int band = getHeight() / 6;
        int step = (int) (STEP_DP * getResources().getDisplayMetrics().density);
        int newStep;
        if (y < location[1] + band) {
            newStep = -step;
        } else if (y > location[1] + getHeight() - band) {
            newStep = step;
        } else {
            newStep = 0;
        }
        if (newStep != autoScrollStep) {
            autoScrollStep = newStep;
            removeCallbacks(autoScroll);
            if (newStep != 0) {
                post(autoScroll);
            }
        }
    }

    public void onDragEnd(int dropFlag) {
        autoScrollStep = 0;
        removeCallbacks(autoScroll);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        child.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
