/*
 * Shows a square popup in the middle of the activity's window and plays the microphone image's
 * frame animation while it is up. The constructor builds both once, show and dismiss start and
 * stop them together, and isShowing reports the popup's own state.
 */
package app.feedback.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanmenix.qinghailigong.R;

/**
 * The "recording" popup shown in the middle of the screen while the user holds the talk button.
 */
public class RecordPopup {
    private final Activity activity;
    private final PopupWindow popup;
    private final AnimationDrawable animation;

    public RecordPopup(Activity activity) {
        this.activity = activity;
        View view = activity.getLayoutInflater().inflate(R.layout.record_popup, null);
        // Width and height come from the same dimension, so the popup is square; the last argument
        // false keeps it from taking focus.
        popup = new PopupWindow(view, activity.getResources().getDimensionPixelSize(R.dimen.record_popup_size),
                activity.getResources().getDimensionPixelSize(R.dimen.record_popup_size), false);
        ImageView micImage = view.findViewById(R.id.iv_record_mic);
        // The image in the layout must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        animation = (AnimationDrawable) micImage.getDrawable();
    }

    public void show() {
        // A finishing activity gets no popup, and a second call while showing returns before the
        // animation is started again.
        if (activity.isFinishing() || popup.isShowing()) {
            return;
        }
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        animation.start();
    }

    public void dismiss() {
        // Stopped even when the popup is already hidden, so dismiss may be called more than once.
        animation.stop();
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }
}
