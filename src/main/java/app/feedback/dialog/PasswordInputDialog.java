/*
 * Shows a full-width dialog at the bottom of the screen that collects a numeric password from a
 * custom on-screen keyboard. The keyboard reports each digit press and delete to this object,
 * which only grows or shrinks the digit display in the number frame. When the keyboard has the
 * full password, onPasswordComplete swaps the edit area for a progress area and passes the
 * password to the caller's callback. The dialog stays open after that; the caller closes it with
 * dismissDialog, and the cancel button cancels it.
 */
package app.feedback.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.Keyboard;
import com.lanmenix.widget.NumberFrame;

import app.common.listener.PasswordCallback;
import callback.NumberKeyListener;

/**
 * 密码输入框
 */
public class PasswordInputDialog implements View.OnClickListener, NumberKeyListener, PasswordCallback {
    private NumberFrame passwordFrame;
    private LinearLayout editContainer;
    private LinearLayout progressContainer;
    /**
     * Receives the finished password; it must be non-null by the time the keyboard reports
     * completion.
     */
    private PasswordCallback callback;
    private AppCompatDialog dialog;

    public PasswordInputDialog(Context context, PasswordCallback callback) {
        this(context, context.getResources().getString(R.string.verify_pwd_prompt), callback);
    }

    public PasswordInputDialog(Context context, String prompt, PasswordCallback callback) {
        AppCompatDialog dialog = new AppCompatDialog(context, R.style.AlertTheme);
        dialog.show();

        final Window window = dialog.getWindow();
        if (window == null) return;

        //设置布局大小
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        //设置背景界面
        window.setContentView(R.layout.input_password);
        window.setWindowAnimations(R.style.bottom_appearence);

        passwordFrame = window.findViewById(R.id.input_password_show);
        Keyboard keyboard = window.findViewById(R.id.input_password_keyboard);
        ImageButton cancelButton = window.findViewById(R.id.input_password_cancel);
        editContainer = window.findViewById(R.id.input_password_edit);
        progressContainer = window.findViewById(R.id.input_password_progress);
        TextView title = window.findViewById(R.id.input_password_title);

        title.setText(prompt);

        // This object is registered both as the completion listener and as the digit listener of
        // the same keyboard.
        keyboard.setOnPasswordCompleteListener(this);
        keyboard.setOnNumberClickedListener(this);
        this.callback = callback;
        cancelButton.setOnClickListener(this);
        // 界面初始化完成后才保存对话框
        this.dialog = dialog;
    }

    @Override
    public void onDeleteClicked() {
        passwordFrame.removeDigit();
    }

    @Override
    public void onNumberClicked(int number) {
        // The pressed number is not passed to the frame, so the frame gets no digit value; the
        // password itself arrives only through onPasswordComplete.
        passwordFrame.addDigit();
    }

    //取消密码输入
    public void dismissDialog() {
        dialog.dismiss();
    }

    //判断密码框是否正在显示
    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    //完成密码输入
    @Override
    public void onPasswordComplete(String password) {
        editContainer.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        // Nothing in this class switches the edit area back, so the progress area stays up until
        // the caller dismisses the dialog.
        callback.onPasswordComplete(password);
    }

    //点击取消按钮
    @Override
    public void onClick(View view) {
        // The cancel button is the only view given this click listener, so every click that
        // reaches here cancels the dialog.
        dialog.cancel();
    }
}
