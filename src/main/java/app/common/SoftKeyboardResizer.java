/*
 * Resizes the screen's first content view to the visible window height whenever a layout pass
 * reports a change, so the keyboard does not cover it. assistActivity must run after the content
 * view is set. The instance stays alive only through its layout listener.
 */
package app.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a screen's content above the soft keyboard where adjustResize does not (full-screen and
 * translucent-status windows): when the visible height changes, the content's height follows it.
 */
public class SoftKeyboardResizer {
    private final View content;
    private final FrameLayout.LayoutParams params;
    private int lastVisibleHeight;

    public static void assistActivity(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private SoftKeyboardResizer(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        // Without a child view there is nothing to resize and no listener is added.
        if (content == null) {
            params = null;
            return;
        }
        params = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.bottom - visible.top;
        // Skips layouts with an unchanged height, which also stops the requestLayout below from
        // looping.
        if (visibleHeight == lastVisibleHeight || visibleHeight <= 0) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        int covered = fullHeight - visibleHeight;
        // A cover of more than a quarter of the root counts as a keyboard. Example: root 2000 and
        // visible 1200 give covered 800 > 500, so height 1200; visible 1900 gives 100, so the view
        // fills its parent again.
        if (covered > fullHeight / 4) {
            params.height = fullHeight - covered;
        } else {
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
        lastVisibleHeight = visibleHeight;
    }
}
