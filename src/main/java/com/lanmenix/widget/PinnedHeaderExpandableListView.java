/*
 * After the normal list content is drawn, draws a copy of the header of the group at the top of
 * the screen, so that header stays visible over its children. The header view comes from the
 * adapter and is recycled in headerView across frames. It is measured to the list's width and laid
 * out at its own height. When the next group's row is on screen and its top comes within the
 * header's height, the pinned copy shifts up by the overlap.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose current group's header stays pinned at the top while its children
 * scroll under it; the next group's header pushes it up.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    private View headerView;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list's data was reloaded: once the adapter has told its change, every group is expanded
     * so that each group's children show.
     */
    public void finishRefresh() {
        // Posting defers the expansion until the pending layout and adapter change have run.
        post(new Runnable() {
            @Override
            public void run() {
                ExpandableListAdapter adapter = getExpandableListAdapter();
                if (adapter == null) {
                    return;
                }
                for (int group = 0; group < adapter.getGroupCount(); group++) {
                    expandGroup(group);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        // The first visible flat row gives a packed position, and its group is the one whose
        // header is pinned; a group out of range is skipped.
        long position = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(position);
        if (group < 0 || group >= adapter.getGroupCount()) {
            return;
        }
        headerView = adapter.getGroupView(group, isGroupExpanded(group), headerView, this);
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = headerView.getMeasuredHeight();
        headerView.layout(0, 0, getWidth(), headerHeight);
        int offset = 0;
        // Flat row of the next group's header relative to the first visible row; it is only used
        // when that row is among the drawn children.
        int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - getFirstVisiblePosition();
        if (group + 1 < adapter.getGroupCount() && next >= 0 && next < getChildCount()) {
            int nextTop = getChildAt(next).getTop();
            if (nextTop < headerHeight) {
                // For example, a header 60 px tall with the next group's row top at 20 gives an
                // offset of -40, so the pinned header slides up as the next one arrives.
                offset = nextTop - headerHeight;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        headerView.draw(canvas);
        canvas.restore();
    }
}
