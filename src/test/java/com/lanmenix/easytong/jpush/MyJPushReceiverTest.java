/*
 * Sends JPush broadcasts straight to MyJPushReceiver and checks what it does. An arriving
 * notification is posted under its own id and raises the app badge by one. The notification's
 * content intent starts Main with the type and target taken from the JSON extra, and its delete
 * intent lowers the badge again. Badge values are read from the broadcasts BadgeManager sends.
 */
package com.lanmenix.easytong.jpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanmenix.easytong.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.push.BadgeManager;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyJPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Scans the recorded broadcasts newest first, so the latest badge update wins; -1 means no
     * update was sent or it lacked badge_count.
     */
    private int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BadgeManager.ACTION_BADGE_COUNT_UPDATE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    private Notification notificationArrives() {
        // setClass aims the broadcast at the receiver directly; 7 is the id used below to look the
        // notification up.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setClass(app, MyJPushReceiver.class)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "成绩已发布")
                .putExtra(JPushInterface.EXTRA_ALERT, "点击查看本学期成绩")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\",\"target\":\"https://jw.campus.example/score\"}"));
        // Runs the receiver's queued work before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(7);
    }

    @Test
    public void openedNotificationStartsMainWithItsTypeAndTarget() throws Exception {
        BadgeManager.getInstance(app).updateCount(2);
        Notification notification = notificationArrives();
        assertEquals("成绩已发布", shadowOf(notification).getContentTitle().toString());
        // The badge was set to 2, so one arrival makes it 3.
        assertEquals(3, badge());

        // send() fires the PendingIntent as a tap on the notification would.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("type"));
        assertEquals("https://jw.campus.example/score", started.getStringExtra("target"));
    }

    @Test
    public void dismissedNotificationLowersTheBadgeAgain() throws Exception {
        BadgeManager.getInstance(app).updateCount(0);
        Notification notification = notificationArrives();
        // Starting from 0, the arrival brings the badge to 1, and dismissing the notification
        // brings it back to 0.
        assertEquals(1, badge());
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, badge());
        // Dismissing the notification must start no screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
