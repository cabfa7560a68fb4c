package app.feedback.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lanmenix.easytong.H5Activity;
import com.lanmenix.qinghailigong.R;

import callback.ConfirmCallback;

/**
 * 软件和隐私政策提示框
 */
public class PrivacyPolicyDialog implements View.OnClickListener {
    private Context context;
    private AppCompatDialog dialog;
    private ConfirmCallback listener;

    public PrivacyPolicyDialog(Context context, ConfirmCallback listener) {
        this.context = context;
        this.listener = listener;
        // The dialog is shown before its window is set up; if getWindow() returns null, it stays
        // on screen empty and with no click handlers.
        dialog = new AppCompatDialog(context, R.style.AlertTheme);
        dialog.show();

        final Window window = dialog.getWindow();
        if (window == null) return;

        //设置布局大小
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A full-width sheet pinned to the bottom edge, which slides in with the bottom_appearence
        // animation.
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        //设置背景界面
        window.setContentView(R.layout.read_privacy);
        window.setWindowAnimations(R.style.bottom_appearence);

        TextView readView = window.findViewById(R.id.read_privacy_read);
        Button confirmButton = window.findViewById(R.id.read_privacy_confirm);

        readView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    //关闭
    public void dismiss() {
        dialog.dismiss();
    }

    //点击事件
    @Override
    public void onClick(View view) {
        // Only the two views registered above reach here, so anything but the read link is the
        // confirm button. Neither closes the dialog, so it is still there to confirm after reading
        // the policy. Confirm needs a non-null listener; the caller closes it through dismiss().
        if (view.getId() == R.id.read_privacy_read) {
            Intent intent = new Intent(context, H5Activity.class);
            intent.putExtra("url", "https://ecard.campus.example/app/privacy-policy-html/");
            context.startActivity(intent);
        } else
            listener.onConfirm(true);
    }
}
