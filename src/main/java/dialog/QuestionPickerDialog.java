/*
 * Shows a full-width, bottom-anchored dialog during construction and fills its list with the given
 * questions through PasswordQuestionAdapter. Row clicks go straight to the caller's listener,
 * which can close the picker with dismiss.
 */
package dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.PasswordQuestionAdapter;

/**
 * 密保问题选择框：列出问题列表（已被其他问题栏选中的不显示），点击某行交给调用方处理。
 */
public class QuestionPickerDialog {
    private AppCompatDialog dialog;

    public QuestionPickerDialog(Context context, ArrayList<HashMap<String, String>> questions,
                                AdapterView.OnItemClickListener listener) {
        dialog = new AppCompatDialog(context, R.style.AlertTheme);
        // show runs before the window attributes and content view are set. When getWindow returns
        // null, the constructor stops and the dialog stays empty.
        dialog.show();

        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setContentView(R.layout.question_picker);

        // 行号与 questions 下标一致，调用方直接用 index 取问题
        ListView list = window.findViewById(R.id.question_picker_list);
        list.setAdapter(new PasswordQuestionAdapter(context, questions));
        list.setOnItemClickListener(listener);
    }

    public void dismiss() {
        // Does nothing when the dialog is already closed, so it can be called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
