/*
 * Shows a full-width dialog announcing a new version, with its name and message, and reports the
 * user's choice through a ConfirmCallback. Each of the two buttons dismisses the dialog first;
 * then the confirm button reports true and the close button reports false.
 */
package app.feedback.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lanmenix.qinghailigong.R;

import callback.ConfirmCallback;

/**
 * 检测到新版本的提示界面
 */
public class UpdateAlertDialog implements View.OnClickListener {
    private ConfirmCallback listener;
    private AppCompatDialog dialog;

    public UpdateAlertDialog(Context context, ConfirmCallback listener, String versionName, String versionMsg) {
        this.listener = listener;
        dialog = new AppCompatDialog(context, R.style.AlertTheme);
        // The dialog is not cancelable, so the back key and outside taps leave it open until a
        // button is pressed.
        dialog.setCancelable(false);
        dialog.show();

        final Window window = dialog.getWindow();
        if (window == null) return;

        //设置背景界面
        window.setContentView(R.layout.update_alert_dialog);
        //设置显示大小布局
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        //设置控件显示
        ((TextView) window.findViewById(R.id.update_alert_dialog_version)).setText(versionName);
        ((TextView) window.findViewById(R.id.update_alert_dialog_msg)).setText(versionMsg);
        //设置点击事件
        Button confirm = window.findViewById(R.id.update_alert_dialog_confirm_bt);
        Button close = window.findViewById(R.id.update_alert_dialog_close_bt);
        confirm.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // A null listener is allowed, and the dialog then just closes. The else belongs to the
        // inner if, so any view other than the confirm button reports false.
        if (listener != null)
            if (view.getId() == R.id.update_alert_dialog_confirm_bt)
                listener.onConfirm(true);
            else
                listener.onConfirm(false);
    }
}
