/*
 * A full-screen dialog that shows a bitmap it is given; the caller chooses the theme and calls
 * show. Tapping the picture or outside it dismisses the dialog.
 */
package app.feedback.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lanmenix.qinghailigong.R;

/**
 * Shows one picture over the whole screen; a tap closes it.
 */
public class PicturePreviewDialog extends Dialog implements View.OnClickListener {
    /**
     * Held as given and shown in onCreate.
     */
    private final Bitmap picture;

    public PicturePreviewDialog(Context context, Bitmap picture, int themeResId) {
        super(context, themeResId);
        this.picture = picture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picture_preview);
        Window window = getWindow();
        if (window != null) {
            // Stretches the window to the whole screen instead of the theme's dialog size; skipped
            // when there is no window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ImageView pictureView = findViewById(R.id.iv_preview_picture);
        pictureView.setImageBitmap(picture);
        pictureView.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
