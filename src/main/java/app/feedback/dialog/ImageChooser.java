/*
 * Shows a two-item list dialog as soon as it is constructed and reports the tapped item to the
 * listener; cancel closes it without a call.
 */
package app.feedback.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanmenix.qinghailigong.R;

import callback.ImageSourceListener;

/**
 * Asks where a picture comes from, and tells the listener: 1 for the camera, 2 for the album.
 */
public class ImageChooser implements DialogInterface.OnClickListener {
    private final ImageSourceListener listener;

    public ImageChooser(Context context, ImageSourceListener listener) {
        this.listener = listener;
        new AlertDialog.Builder(context)
                .setItems(new String[]{context.getString(R.string.take_photo), context.getString(R.string.choose_from_album)}, this)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The item index 0 or 1 follows the order of the labels, so adding one gives 1 for the
        // camera and 2 for the album; reordering the labels changes these codes.
        listener.onImageSourceChosen(which + 1);
    }
}
