package app.feedback.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.lanmenix.qinghailigong.R;

import callback.ConfirmCallback;

/**
 * A question with a title, answered by confirm or cancel; cancelable lets back close it too.
 */
public class ConfirmDialog {

    public ConfirmDialog(Context context, boolean cancelable, String title, String message, final ConfirmCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.confirm, (dialog, which) -> callback.onConfirm(true))
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.onConfirm(false))
                .show();
    }
}
