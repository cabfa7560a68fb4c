/*
 * setAnimationDurtion ignores its argument here, so page turns keep the ViewPager's own speed,
 * whereas rollviewpager's RollPagerView sets the scroll duration it is given.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for rollviewpager's RollPagerView (the library is not served): a ViewPager that turns to
 * the next page every playDelay ms, wrapping at the end, with a hint view at its bottom that shows
 * the current page.
 */
public class RollPagerView extends FrameLayout implements ViewPager.OnPageChangeListener, Runnable {
    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HintView hintView;
    private int playDelay = 3000;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayDelay(int delay) {
        playDelay = delay;
        restart();
    }

    /** The time a page turn takes, in ms (the platform ViewPager keeps its own). */
    public void setAnimationDurtion(int duration) {
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (hintView != null) {
            hintView.initView(adapter.getCount(), Gravity.CENTER);
        }
        restart();
    }

    public void setHintView(HintView hint) {
        if (hintView instanceof View) {
            removeView((View) hintView);
        }
        hintView = hint;
        if (hint instanceof View) {
            addView((View) hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (viewPager.getAdapter() != null) {
            hint.initView(viewPager.getAdapter().getCount(), Gravity.CENTER);
            hint.setCurrent(viewPager.getCurrentItem());
        }
    }

    public void setHintPadding(int left, int top, int right, int bottom) {
        if (hintView instanceof View) {
            ((View) hintView).setPadding(left, top, right, bottom);
        }
    }

    private void restart() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, playDelay);
    }

    @Override
    public void run() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
        }
        handler.postDelayed(this, playDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(this);
    }

    @Override
    public void onPageSelected(int position) {
        if (hintView != null) {
            hintView.setCurrent(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
