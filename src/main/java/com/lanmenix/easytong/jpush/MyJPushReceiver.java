/*
 * Reacts to JPush callbacks. Pass-through messages that carry extras are reposted on the default
 * EventBus as a PushEvent for subscribers. Notification arrival and dismissal are passed to
 * BadgeManager. A tapped notification opens Main with a type and a target read from the
 * notification's JSON extras, and a PendingIntent is used if the direct start throws. Each
 * override calls its super method first.
 */
package com.lanmenix.easytong.jpush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lanmenix.easytong.Main;

import app.push.BadgeManager;
import app.push.PushEvent;
import push.PushPayload;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * @作用 JPush 消息接收器：
 *      - 处理透传消息、通知到达、通知清除、通知点击，
 *      - 以及别名操作结果。
 */
public class MyJPushReceiver extends JPushMessageReceiver {
    private static final String TAG = "MyJPushReceiver";

    /**
     * 接收服务器推送的透传消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        // A message without extras returns here, so subscribers never receive a PushEvent whose
        // extra is null.
        if (customMessage.extra == null) return;
        // 通过消息总线将透传内容分发给订阅者
        EventBus.getDefault().post(new PushEvent(customMessage.message, customMessage.extra));

    }

    /**
     * 接收通知消息的处理
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        // Pairs with onNotificationDismissed in onNotifyMessageDismiss; the badge bookkeeping
        // lives in BadgeManager.
        BadgeManager.getInstance(context).onNotificationArrived();
    }

    /**
     * 当用户点击通知消息时触发的方法
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        super.onNotifyMessageOpened(context, message);

        // 构造一个 Intent 来启动主页 Main
        Intent intent = new Intent(context, Main.class);

        // 设置 Intent 的标志，以确保新的 Activity 会压入栈顶，并覆盖掉已经存在的一些栈内 Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 解析通知的extra内容，存储在一个自定义类 PushPayload 中
        PushPayload payload = new Gson().fromJson(message.notificationExtras, PushPayload.class);

        // 将用户点击的通知类型和目标存储在 Intent 中，以便应用启动后进行相应操作
        intent.putExtra("type", payload.getType());
        // Main reads the "type" and "target" keys from its launch intent, so renaming either one
        // here breaks click routing.
        intent.putExtra("target", payload.getTarget());

        // 创建一个 PendingIntent，作为直接启动失败时的备用方式
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),  // 使用当前时间作为请求码，确保唯一性
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT  // 设置为不可变标志
        );

        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a receiver context. Any exception
        // from the direct start falls through to the PendingIntent built above from the same
        // intent.
        try {
            // 尝试直接启动 Intent
            context.startActivity(intent);
        } catch (Exception e) {
            // 如果直接启动失败，则使用 PendingIntent 启动应用
            // Only CanceledException is caught here. If the fallback also fails, the click
            // launches nothing.
            try {
                // 发送 PendingIntent 来启动应用
                pendingIntent.send();
            } catch (PendingIntent.CanceledException ex) {
            }
        }
    }


    /**
     * 通知消息被清除（滑动删除）时的处理
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        super.onNotifyMessageDismiss(context, message);
        BadgeManager.getInstance(context).onNotificationDismissed();
    }

    /**
     * 处理别名操作结果
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // Alias results are only passed to the base class; no state in this receiver depends on
        // them.
        super.onAliasOperatorResult(context, jPushMessage);
    }
}
