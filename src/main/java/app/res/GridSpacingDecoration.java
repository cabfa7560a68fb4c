/*
 * Sets each grid cell's offsets so that neighbouring columns share horizontalSpacing between them
 * and rows after the first get verticalSpacing above. It assumes every item takes one column, and
 * spanCount must not be zero.
 */
package app.res;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: horizontalSpacing between columns, verticalSpacing
 * between rows, none at the outer edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public GridSpacingDecoration(int spanCount, int horizontalSpacing, int verticalSpacing) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed or is not yet bound has no adapter position, so its offsets
        // are left unchanged.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Example with spanCount 3 and horizontalSpacing 30: columns 0, 1 and 2 get left 0, 10, 20
        // and right 20, 10, 0. Each gap is then 20 + 10 = 30, and the outer edges stay at 0.
        int column = position % spanCount;
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        outRect.top = position >= spanCount ? verticalSpacing : 0;
    }
}
