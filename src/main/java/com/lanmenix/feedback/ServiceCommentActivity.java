/*
 * Collects a rating and comment text for the service order passed in under "serviceComment" and
 * submits them as an evaluation. Checking a radio button turns its label into a score. Submit
 * checks that both text and score are present before starting request 1. doRequest builds the
 * payload from the account number, the map's "OrderNum", the score and the text. On success the
 * activity returns RESULT_OK with the text and score and finishes.
 */
package com.lanmenix.feedback;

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

import java.util.HashMap;

import app.common.LoginHelper;
import app.common.RequestBuilder;

public class ServiceCommentActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, RequestCallback {
    private RadioGroup ratingGroup;
    private Button submitButton;
    private HashMap<String, String> serviceComment;
    /**
     * Position sets the score: the label at index i yields score i + 1, so the first is "1" and
     * the fourth "4". The labels must match the radio button texts exactly, and
     * ServiceDetailActivity shows the same labels for marks 1 to 4.
     */
    private String[] ratingOptions = {"不满", "一般", "满意", "超赞"};
    private MultiEditInputView contentInput;
    private LoginHelper helper;
    private String commentContent;
    private String selectedText;
    private String score;

    private void bindViews() {
        ratingGroup = findViewById(R.id.group);
        submitButton = findViewById(R.id.submit_btn);
        contentInput = findViewById(R.id.content);
        submitButton.setOnClickListener(this);
        ratingGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onRequestSuccess(int requestCode) {
        // The extras use the keys "EvaluateContent" and "Mark", the same ones
        // ServiceDetailActivity reads from an order map; ServicesListActivity only checks
        // RESULT_OK and reloads.
        if (requestCode == 1) {
            this.helper.showToast(this.getString(R.string.comment_success));
            Intent intent = new Intent();
            intent.putExtra("EvaluateContent", commentContent);
            intent.putExtra("Mark", score);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean doRequest(int requestCode) {
        boolean success = false;
        if (requestCode == 1) {
            // The account number comes from the GetAccInfoByPercode response that the helper
            // holds, not from the order map.
            String accountNo = helper.getRemoteValue("GetAccInfoByPercode", "AccNum");
            String data = RequestBuilder.buildEvaluateOrder(accountNo, this.serviceComment.get("OrderNum"), score, commentContent);
            success = this.helper.postLegacyTo("http://feedback.example/tcxt_web_app/", "EvaluateBusOrder", data);
        }
        return success;
    }

    @Override
    public void onRequestFailure(int requestCode) {
        if (requestCode == 1) {
            this.helper.showDefaultMessage();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Finds the checked button by id and matches its text against ratingOptions; the third
        // label gives "3". Text matching no label leaves the previous score unchanged.
        selectedText = "";
        RadioButton radioButton = this.findViewById(checkedId);
        selectedText = radioButton.getText().toString();

        for (int i = 0; i < ratingOptions.length; ++i) {
            if (this.selectedText.equals(this.ratingOptions[i])) {
                score = "" + (i + 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_btn) {
            commentContent = contentInput.getContentText();
            if (commentContent == null || commentContent.equals("")) {
                helper.showToast(this.getString(R.string.et_comment_un_null));
                return;
            }
            // The score stays null until a rating is chosen, so this blocks a submit without one.
            if (score == null) {
                helper.showToast(this.getString(R.string.rating_error));
                return;
            }
            helper.startRequestThread(ServiceCommentActivity.this, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service_comment);
        this.helper = new LoginHelper(this);
        this.helper.setTitle("评价");
        // The unchecked cast requires the extra to be a HashMap of strings, which is what
        // ServicesListActivity puts.
        this.serviceComment = (HashMap<String, String>)this.getIntent().getSerializableExtra("serviceComment");
        this.bindViews();
    }
}
