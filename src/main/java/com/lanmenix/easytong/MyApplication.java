/*
 * Runs once per process at app start, before any activity: it initialises and enables AppContext,
 * then creates the PushManager instance.
 */
package com.lanmenix.easytong;

import android.app.Application;

import app.common.AppContext;
import app.push.PushManager;

/**
 * 应用全局入口，负责在应用启动时初始化全局组件和推送服务。
 */
public class MyApplication extends Application {

	/**
	 * 【方法说明】应用启动回调，初始化全局组件和 PushManager。
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化全局上下文
		AppContext.init(this);
		AppContext.setEnabled(true);

		// 初始化推送管理
		PushManager.getInstance(this);
	}
}
