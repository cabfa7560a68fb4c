/*
 * Result page that shows a title, a message and an optional prompt/unit/value block, all taken
 * from intent extras. The title-bar back, the button and system back all pass this activity to
 * ResultNotifier.setResult. finishView, from FinishableView, closes it on request.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import callback.FinishableView;

import app.common.ResultNotifier;

/**
 * Shows the result page of a successful operation.
 */
public class SuccessActivity extends BaseActivity implements View.OnClickListener, FinishableView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success);
        Button back = findViewById(R.id.success_back);
        TextView msg = findViewById(R.id.success_msg);
        Intent intent = getIntent();
        setTitleText(intent.getStringExtra("Title"));
        msg.setText(intent.getStringExtra("Msg"));
        back.setOnClickListener(this);
        showInfo(intent);
    }
    /**
     *   Add the information related to the successful return.
     *
     * @param intent
     *          The intent containing the info.
     */
    private void showInfo(Intent intent) {
        // Reads the extra keyed "Promt"; without it the info block keeps the visibility set in its
        // layout.
        String prompt = intent.getStringExtra("Promt");
        if (prompt != null) { // has info
            findViewById(R.id.success_info).setVisibility(View.VISIBLE);
            String unit = intent.getStringExtra("Unit");
            String value = intent.getStringExtra("Value");
            TextView promptView = findViewById(R.id.success_info_promt);
            TextView unitView = findViewById(R.id.success_info_msg);
            TextView valueView = findViewById(R.id.success_info_value);
            promptView.setText(prompt);
            unitView.setText(unit);
            valueView.setText(value);
        }
    }
    /**
     *   Set the text on the title bar.
     *
     * @param text
     *          The specific text.
     */
    public void setTitleText(String text) {
        TextView back = findViewById(R.id.success_title_back);
        TextView title = findViewById(R.id.success_title);
        title.setText(text);
        back.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before the notifier is told.
        super.onBackPressed();
        ResultNotifier.getInstance().setResult(this);
    }

    @Override
    public void onClick(View v) {
        ResultNotifier.getInstance().setResult(this);
    }

    @Override
    public void finishView() {
        finish();
    }
}
