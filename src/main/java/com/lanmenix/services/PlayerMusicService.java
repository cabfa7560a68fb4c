/*
 * Loops a silent audio resource through a MediaPlayer for as long as the service lives. onCreate
 * prepares the looping player, onStartCommand starts playback, and onDestroy stops and releases
 * the player. The null checks in startMusic and stopMusic skip the player calls when no player was
 * assigned.
 */
package com.lanmenix.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.lanmenix.qinghailigong.R;

import app.logging.Logger;

/**
 * 连续播放一段静音音频，在后台保持APP的运行
 */
public class PlayerMusicService extends Service {

    //MediaPlayer是android自带的一个多媒体播放服务
    private MediaPlayer mediaPlayer;

    private void startMusic() {
        if (mediaPlayer != null) {
            Logger.log("启动后台播放音乐");
            mediaPlayer.start();
        }
    }

    private void stopMusic() {
        if (mediaPlayer != null) {
            Logger.log("关闭后台播放音乐");
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("PlayerMusicService---->onCreate,启动服务");
        //初始化音乐资源
        //参数②就是音乐资源的id
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        //设置循环播放
        mediaPlayer.setLooping(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMusic();
        Logger.log("PlayerMusicService---->onDestroy,停止服务");
    }

    /**
     * 启动Service的时候调用
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request, including a restart allowed by START_STICKY, spawns a new thread
        // that calls start on the same looping player.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startMusic();
            }
        }).start();
        return START_STICKY;
    }
}
