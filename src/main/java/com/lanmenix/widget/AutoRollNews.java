/*
 * A ViewFlipper that cycles through news titles, sliding each one in and out with the roll
 * animations. setViews inflates one item layout per NewsItem and wires its clickable child to
 * report the item's position to the listener. It adds each item and then starts flipping. The flip
 * interval is 3000 ms. animDuration replaces the animations' own durations only when
 * useCustomDuration is true, and it is false here, so the durations from the anim resources apply.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.NewsItem;

import com.lanmenix.qinghailigong.R;

import java.util.List;

public class AutoRollNews extends ViewFlipper {

    private Context context;
    private boolean useCustomDuration = false;
    private int flipInterval = 3000;
    private int animDuration = 500;
    private OnItemClickListener itemClickListener;

    public AutoRollNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Animations and context are set up here, and setViews relies on that context to inflate
        // its items.
        initAnimations(context, attrs, 0);
    }

    private void initAnimations(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        setFlipInterval(this.flipInterval);
        // 载入轮动动画，并将播放的动画设置为轮动动画。
        Animation rollIn = AnimationUtils.loadAnimation(this.context, R.anim.roll_in);
        if (useCustomDuration) {
            rollIn.setDuration(this.animDuration);
        }
        setInAnimation(rollIn);
        Animation rollOut = AnimationUtils.loadAnimation(this.context, R.anim.roll_out);
        if (useCustomDuration) {
            rollOut.setDuration(this.animDuration);
        }
        setOutAnimation(rollOut);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 将内容文本依次添加在控件中
     */
    public void setViews(List<NewsItem> newsItems) {
        // A null or empty list returns before removeAllViews, so any titles already shown stay and
        // keep flipping.
        if (newsItems == null || newsItems.size() == 0) {
            return;
        }
        removeAllViews();
        for (int i = 0, l = newsItems.size(); i < l; ++i) {
            // The loop index is copied into a final local on each pass, so every click listener
            // reports its own position; for example, the third title reports 2.
            final int index = i;
            // 将布局载入建立视图
            ConstraintLayout itemLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.auto_roll_news_item, null);
            View item = itemLayout.findViewById(R.id.auto_roll_item_1);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                }
            });
            TextView text = itemLayout.findViewById(R.id.tv1);
            text.setText(newsItems.get(i).getTitle());
            addView(itemLayout);
        }
        startFlipping();
    }

    public interface OnItemClickListener {
        public void onItemClick(int index);
    }
}
