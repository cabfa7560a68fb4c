/*
 * Fetches the newest update notice with DataFetcher in the constructor and shows it at once in an
 * alert dialog. An empty bt falls back to a string resource for the title; the confirm button only
 * closes the dialog.
 */
package app.feedback.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.lanmenix.qinghailigong.R;

import app.common.DataFetcher;
import app.common.TextUtil;

/**
 * Shows the latest important update notice (getNewZdgxtx: its title bt and content nr) once.
 */
public class UpdateNoticeDialog {

    public UpdateNoticeDialog(Context context) {
        DataFetcher notice = new DataFetcher(context, "/eusp-terminal-common-management/zdgxtx/getNewZdgxtx", true);
        new AlertDialog.Builder(context)
                .setTitle(TextUtil.isEmpty(notice.getValue("bt")) ? context.getString(R.string.important_update) : notice.getValue("bt"))
                .setMessage(notice.getValue("nr"))
                .setPositiveButton(R.string.confirm, null)
                .show();
    }
}
