package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.listener.ItemMoveListener;
import callback.DragCallback;

/**
 * A grid shown at its full height (it sits in a scroll view) whose items can be dragged to a new
 * place: startDrag picks an item up, the item moves in the adapter (an ItemMoveListener) as the
 * finger passes other items, and the DragCallback hears where the finger is and where it let go.
 */
public class DragGridView extends GridView {
    private DragCallback dragCallback;
    private boolean dragging = false;
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragCallback(DragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    /** Picks up the item at position; the following moves of the same touch drag it. */
    public void startDrag(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        dragging = true;
        dragPosition = position;
        markDragged();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragCallback != null) {
                    dragCallback.onDragPosition((int) ev.getRawY());
                }
                moveTo(pointToPosition((int) ev.getX(), (int) ev.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(pointToPosition((int) ev.getX(), (int) ev.getY()));
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void moveTo(int target) {
        ListAdapter adapter = getAdapter();
        if (target == INVALID_POSITION || target == dragPosition || !(adapter instanceof ItemMoveListener)) {
            return;
        }
        ((ItemMoveListener) adapter).onItemMove(dragPosition, target);
        dragPosition = target;
        // The adapter rebinds its rows after the move; the dragged item is marked again once they
        // are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                markDragged();
            }
        });
    }

    private void stopDrag() {
        int dropped = dragPosition;
        dragging = false;
        dragPosition = INVALID_POSITION;
        markDragged();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (dragCallback != null) {
            dragCallback.onDragRelease(dropped);
        }
    }

    /** Shows the dragged item faded and every other item as it is. */
    private void markDragged() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setAlpha(getFirstVisiblePosition() + i == dragPosition ? 0.5f : 1f);
        }
    }
}
