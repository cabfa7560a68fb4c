/*
 * Builds an AlertTheme-styled dialog from a layout, puts the given message in its text view, and
 * makes the confirm button dismiss it. The constructor does not show the dialog, so the caller
 * must call show().
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lanmenix.qinghailigong.R;

/**
 * A message with one confirm button that closes it.
 */
public class MessageDialog extends AppCompatDialog implements View.OnClickListener {

    public MessageDialog(Context context, String message) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.message_dialog);
        TextView messageView = findViewById(R.id.message_dialog_text);
        messageView.setText(message);
        findViewById(R.id.message_dialog_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
