package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lanmenix.qinghailigong.R;

/**
 * How to keep a run recorded with the screen off (location, battery and background settings).
 * Shows itself on construction; its button closes it.
 */
public class InstructionDialog extends Dialog implements View.OnClickListener {

    public InstructionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_running_instruction);
        findViewById(R.id.running_instruction_confirm).setOnClickListener(this);
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
