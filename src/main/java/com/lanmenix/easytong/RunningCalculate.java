/*
 * Runs a timed run. The first press of the action button acquires a screen listener, the motion
 * sensor, the keep-alive and music services and a partial wake lock, then sends request 3 on a
 * request thread. If request 3 succeeds, the returned trace id is stored and startRun begins the
 * one-second TimerHandler loop and the location service; if it fails, those resources are
 * released. Each nonzero fix from the "location_in_background" broadcast goes through
 * addLocationPoint, which adds a filtered segment distance, refreshes distance and pace, and saves
 * the point through TraceStore. The second press stops all of this, resets the display and sends
 * request 4, which uploads the stored trace and clears it on success; request 4 is also sent from
 * onCreate when a saved trace id is non-empty and from onDestroy while tracking.
 */
package com.lanmenix.easytong;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.lanmenix.keep.KeepIntents;
import com.lanmenix.keep.LocationService;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.services.KeepAliveService;
import com.lanmenix.services.PlayerMusicService;

import app.common.BoundedList;
import app.common.LocationClient;
import app.common.LoginHelper;
import app.common.ScreenReceiverManager;
import app.common.SinglePixelManager;
import app.common.StatusBarUtil;
import common.TraceStore;

import app.common.listener.RequestCallback;

import sensor.MotionSensor;

import app.logging.Logger;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RunningCalculate extends BaseActivity implements View.OnClickListener,
        RequestCallback,
        TraceListener {

    // TextViews and buttons
    private TextView backView;
    private TextView distanceView;
    private TextView calorieView;
    private TextView paceView;

    private TextView minuteView;
    private TextView secondView;
    private Button actionButton;
    private EditText logView;

    private LoginHelper appHelper;

    /**
     * Only coarse location is requested, and request code 1001 ties a later grant back to
     * startLocationService.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
    private LocationClient locationTracker;
    private ScreenReceiverManager screenReceiverManager;
    private SinglePixelManager singlePixelManager;
    private MotionSensor motionSensor;
    private PowerManager.WakeLock wakeLock;
    /**
     * stopped gates the TimerHandler loop. tracking is true only between a successful request 3
     * and the next stop press, and it decides what the action button, the back key and onDestroy
     * do.
     */
    private boolean stopped = false;
    private boolean tracking = false;
    /**
     * Counts timer ticks, one per second, and resumeTimer resets it from the wall clock; pace uses
     * it as the run's duration.
     */
    private long elapsedSeconds;
    private long startMillis;
    private String traceId;
    private long sid = 45358L;
    private long tid = 156934818L;
    private float totalDistance = 0.0f;
    /**
     * Last formatted distance and pace. Every saved point carries them, so a fix that adds no
     * distance repeats the previous values.
     */
    private String distanceText = "";
    private String paceText = "";
    private String startTimeText;

    private final TimerHandler timerHandler = new TimerHandler(this);

    private StringBuilder logBuffer = new StringBuilder();

    private List<TraceLocation> traceLocations;

    /**
     * The newest fix is inserted at index 0, so segmentDistance treats indexes 0 and 1 as the
     * current step.
     */
    private BoundedList<LatLng> recentPoints = new BoundedList<>(5);

    /**
     * Distance between the two newest fixes, or 0 when it looks like a jump
     * (over 50 m, or an older fix lies closer to the newest one).
     */
    private float segmentDistance(BoundedList<LatLng> fixes) {
        // With a single fix there is no step to measure yet.
        if (fixes.size() < 2) {
            return 0.0f;
        }

        float pairDistance = AMapUtils.calculateLineDistance(fixes.get(0), fixes.get(1));
        // A step of more than 50 m between consecutive fixes is treated as a jump, not movement.
        if (pairDistance > 50.0f) {
            return 0.0f;
        }

        if (fixes.size() == 2) {
            return pairDistance;
        }

        // If any older fix lies nearer to the newest one than the previous fix does, the path has
        // folded back and the step is dropped. For example, newest-to-previous 30 m with
        // newest-to-third 20 m gives 0.
        for (int idx = 2; idx < fixes.size(); idx++) {
            float nextDistance = AMapUtils.calculateLineDistance(fixes.get(0), fixes.get(idx));
            if (pairDistance > nextDistance) {
                return 0.0f;
            }
        }

        return pairDistance;
    }

    /**
     * Elapsed time since the start as "minutes.seconds".
     */
    private String formatElapsed() {
        // Example: 125 s elapsed gives minutePart 2 and secondPart 5, so the result is "2.05".
        // Seconds below 10 are zero-padded, so the part after the dot has two digits.
        long totalSeconds = (System.currentTimeMillis() - startMillis) / 1000L;
        long minutePart = totalSeconds / 60L;
        long secondPart = totalSeconds % 60L;
        StringBuilder sb = new StringBuilder();
        sb.append(minutePart);
        sb.append(".");
        if (secondPart < 10L) {
            sb.append("0").append(secondPart);
        } else {
            sb.append(secondPart);
        }
        return sb.toString();
    }

    private void bindViews() {
        distanceView = findViewById(R.id.running_calculate_kms);
        calorieView = findViewById(R.id.running_calculate_calorie);
        paceView = findViewById(R.id.running_calculate_velocity);
        actionButton = findViewById(R.id.running_calculate_action);
        actionButton.setOnClickListener(this);

        minuteView = findViewById(R.id.mint);
        secondView = findViewById(R.id.sec);
        logView = findViewById(R.id.tv_log);

        backView = findViewById(R.id.running_title_back);
        backView.setOnClickListener(this);

        Button testBtn = findViewById(R.id.btn_test);
        testBtn.setOnClickListener(this);
    }

    private void showLocationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("打开位置信息")
                .setMessage("跑步应用需要打开位置信息")
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        })
                .setCancelable(false)
                .show();
    }

    private void resumeTimer() {
        // Skipped until the timer has ticked at least once. The wall-clock value minus one is used
        // because tickTimer increments before it displays, so the display lands on the true
        // elapsed second and catches up on time spent away from the screen.
        if (elapsedSeconds > 0L) {
            elapsedSeconds = (System.currentTimeMillis() - startMillis) / 1000L;
            elapsedSeconds = elapsedSeconds - 1L;
            tickTimer();
        }
    }

    private void keepScreenOn() {
        Window window = getWindow();
        // Keeps the display awake and at full brightness while this screen is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = 1.0f;
        window.setAttributes(layoutParams);
    }

    private void startKeepAliveService() {
        Intent intent = new Intent(this, KeepAliveService.class);
        // A service started with startForegroundService must call startForeground shortly
        // afterwards, or Android stops the app.
        startForegroundService(intent);
    }

    private void startMusicService() {
        Intent intent = new Intent(this, PlayerMusicService.class);
        startService(intent);
    }

    private void startRun() {
        // startMillis anchors formatElapsed and resumeTimer, and startTimeText is saved with every
        // point as the run's start time.
        startMillis = System.currentTimeMillis();
        startTimeText = LoginHelper.formatCurrentTime("HH:mm");
        elapsedSeconds = 0L;
        // Message 1 starts the TimerHandler loop, which ticks and re-posts itself every second
        // while stopped is false.
        timerHandler.sendEmptyMessage(1);
        stopped = false;
        actionButton.setBackgroundResource(R.drawable.running_btn_stop);

        // Without the permission, EasyPermissions asks for it and, on grant, calls
        // startLocationService through its @AfterPermissionGranted(1001) annotation.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.perms_location),
                    1001,
                    permissions);
        } else {
            startLocationService();
        }
    }

    private void stopKeepAliveService() {
        stopService(new Intent(this, KeepAliveService.class));
    }

    private void sendTraceBroadcast() {
        sendBroadcast(KeepIntents.stopBroadcast());
    }

    private void stopMusicService() {
        stopService(new Intent(this, PlayerMusicService.class));
    }

    /** Lets go of what a press of start took: the screen listener, the sensor, both services and the wake lock. */
    private void releaseRunResources() {
        screenReceiverManager.unregister();
        motionSensor.stop();
        stopKeepAliveService();
        stopMusicService();
        wakeLock.release();
    }

    private void addLocationPoint(double longitude, double latitude) {
        LatLng fix = new LatLng(latitude, longitude);
        // Inserted newest-first, so segmentDistance measures from this fix back to the previous
        // one.
        recentPoints.add(0, fix);

        if (recentPoints.size() > 1) {
            float segmentDistance = segmentDistance(recentPoints);
            totalDistance += segmentDistance;

            // Reparsing the two-decimal text means distance and pace are only updated once that
            // text is above zero, which also keeps the pace division below from dividing by zero.
            float distanceKm = Float.parseFloat(LoginHelper.formatTwoDecimals(totalDistance / 1000.0f));
            Logger.log("Distance:" + distanceKm + "kms");
            if (distanceKm > 0.0f) {
                distanceText = LoginHelper.formatTwoDecimals(distanceKm);
                distanceView.setText(distanceText);

                // Pace is in minutes per km, built from timer seconds. For example, 630 s over
                // 2.00 km gives 5.25, so paceMinutes is 5 and paceSeconds is 15; it is shown as
                // 5'15'' and saved as "5.15".
                float minutesPerKm = elapsedSeconds / 60.0f / distanceKm;
                int paceMinutes = (int) minutesPerKm;
                int paceSeconds = (int) ((minutesPerKm - Math.floor(minutesPerKm)) * 60.0d);
                StringBuilder sb = new StringBuilder();
                if (paceSeconds < 10) {
                    sb.append("0").append(paceSeconds);
                } else {
                    sb.append(paceSeconds).append("");
                }
                paceText = paceMinutes + "." + sb.toString();
                paceView.setText(paceMinutes + "'" + sb.toString() + "''");
            }
        }

        Logger.log("mLatitude:" + latitude + ", mLongitude:" + longitude + "," + LoginHelper.formatCurrentTime("MM-dd HH:mm:ss"));
        // Every accepted fix is saved, including the first of a run, together with the latest
        // distance and pace text and the elapsed time from formatElapsed.
        TraceStore.getInstance().savePoint(this,
                traceId,
                "" + latitude,
                "" + longitude,
                "" + System.currentTimeMillis(),
                LoginHelper.formatCurrentTime("yyyy-MM-dd"),
                startTimeText,
                LoginHelper.formatCurrentTime("HH:mm"),
                formatElapsed(),
                paceText,
                distanceText,
                String.valueOf(0),
                String.valueOf(0));
    }

    private void tickTimer() {
        // The counter is incremented before it is shown, so the first tick displays 00:01. For
        // example, 75 gives "01" and "15".
        elapsedSeconds++;
        int minute = (int) (elapsedSeconds / 60L);
        int second = (int) (elapsedSeconds % 60L);

        if (minute < 10) {
            minuteView.setText("0" + minute);
        } else {
            minuteView.setText("" + minute);
        }

        if (second < 10) {
            secondView.setText("0" + second);
        } else {
            secondView.setText("" + second);
        }
    }

    /**
     * Shows the one-pixel activity while the screen is off and closes it when the screen comes
     * back on. The listener is registered on start and unregistered on stop.
     */
    private final ScreenReceiverManager.ScreenListener screenListener = new ScreenReceiverManager.ScreenListener() {
        @Override
        public void onScreenOn() {
            singlePixelManager.finishActivity();
        }

        @Override
        public void onScreenOff() {
            singlePixelManager.startPixelActivity();
        }

        @Override
        public void onUserPresent() {
        }
    };

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fixes from LocationService arrive here. A zero latitude or longitude, which is also
            // the default when the extra is missing, is ignored.
            if (intent.getAction().equals("location_in_background")) {
                Bundle bundle = intent.getExtras();
                double latitude = bundle.getDouble("Latitude", 0.0d);
                double longitude = bundle.getDouble("Longitude", 0.0d);
                if (latitude != 0.0d && longitude != 0.0d) {
                    addLocationPoint(longitude, latitude);
                }
            }
        }
    };

    @AfterPermissionGranted(1001)
    private void startLocationService() {
        Intent startIntent = new Intent(RunningCalculate.this, LocationService.class);
        getApplicationContext().startService(startIntent);
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        public void onLocationChanged(AMapLocation location) {
            // Only fixes with error code 0 are used.
            if (location != null && location.getErrorCode() == 0) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                addLocationPoint(longitude, latitude);
            }
        }
    };

    @Override
    public void onRequestSuccess(int requestCode) {
        // Re-enables the action button, which was disabled while the request ran.
        actionButton.setEnabled(true);
        if (requestCode != 3) {
            if (requestCode == 4) {
                boolean success = appHelper.isRequestSuccess("add");
                if (success) {
                    // The saved trace is cleared only when the "add" response reports success, so
                    // an unsent trace is found again by the next onCreate.
                    TraceStore.getInstance().clearTrace(this);
                }
            }
        } else {
            // For request 3, an empty "trid" value from the response becomes "0" before it keys
            // the points saved for this run.
            traceId = "".equals(traceId = appHelper.getDataValue("initiation", "trid")) ? "0" : traceId;
            boolean success = appHelper.isResponseSuccess("initiation");
            if (success) {
                tracking = true;
                startRun();
            } else {
                // Undoes what the start press acquired, since the run never began.
                releaseRunResources();
                appHelper.showToast("连接服务器失败");
            }
        }
    }

    @Override
    public boolean doRequest(int requestCode) {
        // Returns false for any code other than 3 or 4.
        boolean success;
        if (requestCode != 3) {
            success = false;
            if (requestCode == 4) {
                String cardNumber = appHelper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
                String payload = TraceStore.getInstance().buildTraceData(this, cardNumber, traceId);
                Logger.log("traceData:" + payload);
                // An empty trace means there is nothing to upload, so no request is made.
                if ("".equals(payload)) {
                    return false;
                }
                success = appHelper.postAndStore("http://203.0.113.10/app_running/api/", "add", payload);
            }
        } else {
            String cardNumber = appHelper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
            String payload = "cardId=" + cardNumber;
            success = appHelper.postAndStore("http://203.0.113.10/app_running/api/", "initiation", payload);
        }
        return success;
    }

    @Override
    public void onRequestFailure(int requestCode) {
        actionButton.setEnabled(true);
        if (requestCode != 3) {
            if (requestCode == 4) {
                appHelper.getMsg("add");
            }
        } else {
            // tracking is still false here, so the next press of the button starts a new attempt.
            releaseRunResources();
            appHelper.getMsg("initiation");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops only the location service; the timer and the other run resources keep going.
            case R.id.btn_test:
                Logger.log("点击了关闭。。。");
                Intent service = new Intent(this, LocationService.class);
                stopService(service);
                break;
            case R.id.running_calculate_action:
                if (!tracking) {
                    if (!appHelper.isLocationEnabled()) {
                        showLocationDialog();
                    } else {
                        // The button stays disabled until request 3 answers, so a second press
                        // cannot start a second run.
                        actionButton.setEnabled(false);
                        screenReceiverManager.register(screenListener);
                        motionSensor = MotionSensor.getInstance(this);
                        motionSensor.start();
                        startKeepAliveService();
                        startMusicService();

                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.lanmenix.smartandroid:mywakrlock");
                        // The lock is not reference-counted, so a single release frees it.
                        wakeLock.setReferenceCounted(false);
                        wakeLock.acquire();

                        traceLocations = new ArrayList<>();

                        // The run itself starts only from onRequestSuccess for code 3.
                        appHelper.startRequestThread(this, 3);
                    }
                } else {
                    // Clearing tracking first lets the back key and the title back button close
                    // the screen again.
                    tracking = false;
                    screenReceiverManager.unregister();
                    motionSensor.stop();
                    stopKeepAliveService();
                    stopMusicService();
                    if (wakeLock != null) {
                        wakeLock.release();
                    }

                    formatElapsed();
                    sendTraceBroadcast();

                    // removeMessages(1) cancels the pending tick, and stopped blocks a tick
                    // already being handled. TimerHandler ignores message 0.
                    timerHandler.sendEmptyMessage(0);
                    timerHandler.removeMessages(1);
                    stopped = true;
                    actionButton.setBackgroundResource(R.drawable.running_btn_start);

                    minuteView.setText("00");
                    secondView.setText("00");
                    paceView.setText("0'00");
                    calorieView.setText("0");
                    distanceView.setText("0.00");

                    // Resets the run state so the next run's distance starts with no fixes.
                    totalDistance = 0.0f;
                    recentPoints = new BoundedList<>(5);
                    distanceText = "";
                    paceText = "";
                    logBuffer.delete(0, logBuffer.length());
                    logView.setText("");

                    if (paceText == null) {
                        return;
                    }

                    // The button stays disabled until request 4 completes.
                    actionButton.setEnabled(false);
                    appHelper.startRequestThread(this, 4);
                }
                break;
            case R.id.running_title_back:
                if (tracking) {
                    appHelper.showToast("正在跑步");
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepScreenOn();
        setContentView(R.layout.running_calculate);
        StatusBarUtil.applyLightStatusBar(this);

        appHelper = new LoginHelper(this);
        bindViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("location_in_background");
        // The receiver is not exported, so only broadcasts from inside this app reach
        // addLocationPoint.
        ContextCompat.registerReceiver(this, locationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        screenReceiverManager = new ScreenReceiverManager(this);
        singlePixelManager = SinglePixelManager.getInstance(this);

        // A non-empty saved trace id means an earlier run was not uploaded, so request 4 sends it
        // now.
        traceId = TraceStore.getInstance().loadTraceId(this);
        if (!"".equals(traceId)) {
            Logger.log("存在未上传的轨迹" + traceId);
            appHelper.startRequestThread(this, 4);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (wakeLock != null) {
            wakeLock.release();
        }

        // Leaving mid-run still uploads the trace and releases the run's resources.
        if (tracking) {
            appHelper.startRequestThread(this, 4);
            releaseRunResources();
            timerHandler.removeMessages(1);
            sendTraceBroadcast();
        }

        if (locationTracker != null) {
            locationTracker.stop();
        }

        // Pairs with the registration in onCreate.
        unregisterReceiver(locationReceiver);
    }

    @Override
    public void onTraceProcessing(int index, int total, List<LatLng> traceList) {
        Logger.log("纠偏完成；" + traceList.size());
    }

    @Override
    public void onFinished(int unmatched, List<LatLng> traceList, int distance, int waitingTime) {
        Logger.log("纠偏完成；" + traceList.size());
        logBuffer.append(LoginHelper.formatCurrentTime("yy-MM-dd:HH:mm:ss") + ",纠偏成功，距离：" + distance + "\n");
        logView.setText(logBuffer.toString());
        // Moves the cursor to the end of the log, just before the trailing newline that trim
        // removes from the length.
        logView.setSelection(logView.getText().toString().trim().length());
    }

    @Override
    public void onRequestFailed(int index, String error) {
        Logger.log("纠偏失败；" + error);
        logBuffer.append(LoginHelper.formatCurrentTime("yy-MM-dd:HH:mm:ss") + ",纠偏失败：" + error + "\n");
        logView.setText(logBuffer.toString());
        logView.setSelection(logView.getText().toString().trim().length());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While tracking, the back key is consumed so the activity is not closed mid-run.
        if (keyCode == KeyEvent.KEYCODE_BACK && tracking) {
            appHelper.showToast("正在跑步");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimer();
    }

    /**
     * Holds the activity weakly so a pending delayed message does not keep a destroyed activity
     * alive. Once the reference is cleared, no tick is posted and the loop ends.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<RunningCalculate> activityRef;

        private TimerHandler(RunningCalculate activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RunningCalculate activity = activityRef.get();
            if (activity == null) return;
            // Only message 1 ticks. Each handled tick posts the next one 1000 ms later, so the
            // loop ends when stopped is set or message 1 is removed.
            if (msg.what == 1 && !activity.stopped) {
                activity.tickTimer();
                activity.timerHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        }
    }
}
