/*
 * Displays one service order, passed as a map of strings under "serviceDetail", without any
 * network request. onCreate finds the views and hides the evaluation block, and only then does
 * bindData fill them, so that block appears only for evaluated orders. bindData maps the status
 * code to a label, renders the message as HTML and reformats the time. For status "3" it also
 * shows the rating icon and label from the "Mark" value and the evaluation comment.
 */
package com.lanmenix.feedback;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.easytong.BaseActivity;
import com.lanmenix.qinghailigong.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.common.LoginHelper;

public class ServiceDetailActivity extends BaseActivity {
    private TextView serviceNameView;
    private TextView stateView;
    private TextView messageView;
    private TextView timeView;
    private ImageView satisfactionIcon;
    private TextView satisfactionView;
    private TextView commentView;
    private LinearLayout evaluationLayout;
    private HashMap<String, String> detail;

    private void bindData() {
        String state = "";
        // Status "3" alone reveals the evaluation block with its Mark and EvaluateContent. An
        // unlisted status leaves the state text empty, and only "2" turns the state text blue.
        String status = this.detail.get("Status");
        switch(status)
        {
            case "2":
                state = "已完成";
                break;
            case "3":
                state = "已评价";
                evaluationLayout.setVisibility(View.VISIBLE);
                showSatisfaction(detail.get("Mark"));
                commentView.setText(detail.get("EvaluateContent"));
                break;
            case "4":
                state = "已取消";
                break;
            case "1":
                state = "进行中";
                break;
        }
        serviceNameView.setText(detail.get("OrderName"));
        stateView.setText(state);
        if (status.equals("2")) {
            stateView.setTextColor(getResources().getColor(R.color.service_state_blue));
        }
        // ServiceMessage is parsed as HTML, so markup in it renders as styled text instead of
        // showing literally.
        messageView.setText(Html.fromHtml(detail.get("ServiceMessage")));
        String time = detail.get("Time");
        time = formatTime(time);
        timeView.setText(time);
    }

    /**
     * Converts the "yyyy-MM-dd HH:mm:ss" server form into a shorter month, day, hour and minute
     * form. If parsing fails, the input string is returned unchanged, so an odd value is still
     * shown as is.
     */
    private String formatTime(String time) {
        DateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        DateFormat outFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        try {
            Date date = inFormat.parse(time);
            time = outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    private void findViews() {
        serviceNameView = findViewById(R.id.tv_service_name);
        stateView = findViewById(R.id.tv_service_state);
        messageView = findViewById(R.id.tv_service_message);
        timeView = findViewById(R.id.tv_time);
        satisfactionIcon = findViewById(R.id.iv_satisfaction);
        satisfactionView = findViewById(R.id.tv_satisfaction);
        commentView = findViewById(R.id.tv_comment);
        evaluationLayout = findViewById(R.id.ll_evaluation);
        // Hidden by default; bindData shows it only for status "3".
        evaluationLayout.setVisibility(View.GONE);
    }

    /**
     * Mark "1" to "4" sets an icon and the same label that ServiceCommentActivity assigns that
     * score; any other mark leaves both views unchanged.
     */
    private void showSatisfaction(String mark) {
        switch (mark)
        {
            case "4":
                this.satisfactionIcon.setImageResource(R.drawable.fabulous_selected1);
                this.satisfactionView.setText("超赞");
                break;
            case "3":
                this.satisfactionIcon.setImageResource(R.drawable.satisfaction_selected1);
                this.satisfactionView.setText("满意");
                break;
            case "2":
                this.satisfactionIcon.setImageResource(R.drawable.general_selected1);
                this.satisfactionView.setText("一般");
                break;
            case "1":
                this.satisfactionIcon.setImageResource(R.drawable.discontent_selected1);
                this.satisfactionView.setText("不满");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        LoginHelper helper = new LoginHelper(this);
        helper.setTitle("详情");
        detail = (HashMap<String, String>)this.getIntent().getSerializableExtra("serviceDetail");
        findViews();
        bindData();
    }
}
