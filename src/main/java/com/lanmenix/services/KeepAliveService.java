/*
 * Runs a foreground service that shows a silent notification for the running session. onCreate
 * creates the notification channel, builds the notification and promotes the service to the
 * foreground under id 100. onDestroy cancels that same id. onBind returns null, so the service
 * only runs when started.
 */
package com.lanmenix.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lanmenix.easytong.RunningCalculate;
import com.lanmenix.qinghailigong.R;

import app.logging.Logger;

/**
 * 启动一个叫KeepAliveService的前台service
 */
public class KeepAliveService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("KeepAliveService---->onCreate被调用，启动前台service");
        //将service设置为前台服务
        //创建NotificationChannel
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "keep_alive_001");
        // The channel must exist before startForeground posts the notification. Its id matches the
        // builder's "keep_alive_001"; without that match the notification would have no channel.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String name = "com.lanmenix.smartandroid2";
        NotificationChannel channel = new NotificationChannel("keep_alive_001", name, NotificationManager.IMPORTANCE_HIGH);
        // A null sound together with disabled vibration keeps this high-importance channel quiet.
        channel.setSound(null, null);
        channel.enableVibration(false); //禁止震动
        notificationManager.createNotificationChannel(channel);
        //点击通知时跳转的intent
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, RunningCalculate.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("运动助手");
        builder.setContentText("跑步进行中...");
        // Tapping the notification opens RunningCalculate. FLAG_CANCEL_CURRENT makes each onCreate
        // replace any earlier pending intent that has request code 0.
        builder.setContentIntent(pi);
        // Notification id 100 is shared with onDestroy, which cancels the notification by that id.
        startForeground(100, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(100);
        Logger.log("KeepAliveService---->onDestroy，前台service被杀死");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which reruns
        // onCreate and posts the notification again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
