/*
 * Collects a grade and a written comment for one message and submits them as request step 1. The
 * radio group sets grade from the position of the checked label, and the submit button validates
 * the text and grade before starting the request. A successful reply returns content and grade
 * extras with RESULT_OK, which AdviceDetailActivity reads for request code 0. A failed request
 * only shows the default message and keeps the screen open.
 */
package com.lanmenix.feedback;

import app.common.LoginHelper;
import app.common.RequestBuilder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmenix.easytong.BaseActivity;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.MultiEditInputView;

import app.common.listener.RequestCallback;

public class CommentActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, RequestCallback {
    /**
     * Array order defines grades 1 to 4, and each entry must match a radio button's text exactly
     * to produce a grade.
     */
    private String[] gradeLabels = {"不满", "一般", "满意", "超赞"};
    private String messageNum;
    /**
     * Null until a radio button is checked, and onClick refuses to submit while it is null.
     */
    private String grade;
    private String contentText;
    private MultiEditInputView contentInput;
    private LoginHelper helper;

    private void initViews() {
        RadioGroup gradeGroup = findViewById(R.id.group);
        Button submit = findViewById(R.id.submit_btn);
        contentInput = findViewById(R.id.content);
        submit.setOnClickListener(this);
        gradeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onRequestSuccess(int step) {
        switch (step) {
            case 1:
                Intent intent = new Intent();
                intent.putExtra("content", contentText);
                intent.putExtra("grade", grade);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean doRequest(int step) {
        boolean success = false;
        String params;
        switch (step) {
            case 1:
                params = RequestBuilder.evaluateSpitMessage(messageNum, grade, contentText);
                success = helper.postLegacyTo("http://feedback.example/web_app/",
                        "EvaluateSpitMessage", params);
                break;
            default:
                break;
        }
        return success;
    }

    @Override
    public void onRequestFailure(int step) {
        switch (step) {
            case 1:
                helper.showDefaultMessage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // grade is the 1-based index of the checked label
        String label = ((RadioButton) findViewById(checkedId)).getText().toString();
        // Checking the third label matches i = 2 and sets grade to "3", which AdviceDetailActivity
        // shows with the satisfaction icon. A label not in the array leaves the previous grade
        // unchanged.
        for (int i = 0; i < gradeLabels.length; i++) {
            if (label.equals(gradeLabels[i])) {
                grade = (i + 1) + "";
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_btn) {
            contentText = contentInput.getContentText();
            // Content is validated before the grade, so only one error toast appears per tap.
            if (contentText == null || contentText.equals("")) {
                helper.showToast(getString(R.string.type_error));
                return;
            }
            if (grade == null) {
                helper.showToast(getString(R.string.rating_error));
                return;
            }
            helper.startRequestThread(this, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment);
        helper = new LoginHelper(this);
        helper.setTitle("评论");
        Intent intent = this.getIntent();
        // Reads the lowercase messageNum extra that AdviceDetailActivity puts when opening this
        // screen.
        messageNum = intent.getStringExtra("messageNum");
        this.initViews();
    }
}
