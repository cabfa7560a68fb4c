/*
 * Shows a reminder near the top of the screen for one schedule entry, given as a string map with
 * the keys ScheduleId, Title, StartTime, EndTime, Location and RemindTime. The constructor fills
 * in the title, a formatted time span and the location. It then starts a countdown in one-minute
 * steps whose length is the gap between RemindTime and StartTime. Either button dismisses the
 * dialog, stops the countdown and tells the ScheduleRemindCallback whether the check button was
 * pressed, along with the stored schedule id.
 */
package app.feedback.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;
import callback.ScheduleRemindCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 日程提醒对话框
 */
public class ScheduleRemindDialog implements View.OnClickListener {
    private AppCompatDialog dialog;
    private TextView timerText;
    private ScheduleRemindCallback listener;
    private String scheduleId;
    /**
     * Kept as a field so onClick can stop the ticks once the dialog is gone.
     */
    private CountDownTimer countDownTimer;

    public ScheduleRemindDialog(Context context, ScheduleRemindCallback listener, HashMap<String, String> schedule) {
        this.listener = listener;
        dialog = new AppCompatDialog(context, R.style.AlertTheme);
        // The back key and outside taps do not close the dialog, so the two buttons are the only
        // way out.
        dialog.setCancelable(false);
        dialog.show();
        scheduleId = schedule.get("ScheduleId");

        final Window window = dialog.getWindow();
        if (window == null) return;

        //设置背景界面
        window.setContentView(R.layout.schedule_remind);

        //设置布局大小
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        // With TOP gravity, y moves the dialog down from the top edge, here by 50dp converted to
        // pixels.
        params.y = LoginHelper.dp2px(context, 50.0F);
        window.setAttributes(params);

        TextView scheduleTitle = window.findViewById(R.id.schedule_remind_tv_title);
        TextView scheduleTime = window.findViewById(R.id.schedule_remind_tv_time);
        TextView scheduleLocation = window.findViewById(R.id.schedule_remind_tv_location);
        timerText = window.findViewById(R.id.schedule_remind_tv_timer);

        //设置控件显示内容
        scheduleTitle.setText(schedule.get("Title"));
        scheduleTime.setText(formatScheduleTime(schedule));
        scheduleLocation.setText(schedule.get("Location"));

        //设置计时器
        long gap = 0L;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date remindTime = sdf.parse(schedule.get("RemindTime"));
            Date scheduleStartTime = sdf.parse(schedule.get("StartTime"));
            // The gap is in milliseconds. For example, a RemindTime of 08:50:00 and a StartTime of
            // 09:00:00 on the same day give 600000.
            gap = scheduleStartTime.getTime() - remindTime.getTime();
        } catch (ParseException e) {
            // If either time fails to parse, gap stays 0, so the label reads 0分钟后 and the
            // countdown finishes at once with 已开始.
            e.printStackTrace();
        }
        // Integer division truncates, so 600000 ms shows 10 and 599999 ms shows 9.
        timerText.setText(gap / 60000 + "分钟后");
        // The countdown lasts exactly gap milliseconds from the moment the dialog appears; it is
        // not checked against the clock, so it matches the real start time only if the dialog
        // opens at RemindTime.
        countDownTimer = new CountDownTimer(gap, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerText.setText(millisUntilFinished / 60000 + "分钟后");
            }

            @Override
            public void onFinish() {
                timerText.setText("已开始");
            }
        }.start();

        Button check = window.findViewById(R.id.schedule_remind_btn_check);
        Button confirm = window.findViewById(R.id.schedule_remind_btn_confirm);
        check.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    //将日程开始时间于结束时间格式化为 xx月xx日 周一 时间-时间
    private String formatScheduleTime(HashMap<String, String> schedule) {
        // The method returns this empty string if either time fails to parse.
        String timeStr = "";
        String startTime = schedule.get("StartTime");
        String endTime = schedule.get("EndTime");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date scheduleStartTime = sdf.parse(startTime);
            Date scheduleEndTime = sdf.parse(endTime);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(scheduleStartTime);
            // Calendar numbers the days of the week from 1 for Sunday through 7 for Saturday,
            // which the checks below map to Chinese weekday names.
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            String weekText = "";
            if (week == 1) weekText += "周日";
            if (week == 2) weekText += "周一";
            if (week == 3) weekText += "周二";
            if (week == 4) weekText += "周三";
            if (week == 5) weekText += "周四";
            if (week == 6) weekText += "周五";
            if (week == 7) weekText += "周六";
            sdf = new SimpleDateFormat("M月d日", Locale.CHINA);
            String startDate = sdf.format(scheduleStartTime);
            sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
            startTime = sdf.format(scheduleStartTime);
            endTime = sdf.format(scheduleEndTime);
            // The result looks like "M月d日 周一 09:00-10:30". Only the start date is shown, even when
            // the end falls on another day.
            timeStr = startDate + " " + weekText + " " + startTime + "-" + endTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed and its countdown stopped before the callback runs. Check reports
        // true, and the other button reports false, both with the stored scheduleId.
        dialog.dismiss();
        // Stopping the timer keeps later ticks from writing into the label of the dismissed
        // dialog.
        countDownTimer.cancel();
        if (listener != null) {
            if (v.getId() == R.id.schedule_remind_btn_check)
                listener.onRemindResult(true, scheduleId);
            else
                listener.onRemindResult(false, scheduleId);
        }
    }
}
