/*
 * Shows the phone number from the "phone" extra in masked form and, on a tap, opens the password
 * check with check_type 1. It subscribes to ResultNotifier right after starting that page, closes
 * itself on any notification, and unsubscribes when destroyed.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.common.LoginHelper;
import app.common.ResultNotifier;

import com.lanmenix.qinghailigong.R;

import java.util.Observable;
import java.util.Observer;

public class ModifyPhone extends BaseActivity implements Observer {
	/**
	 * 【方法说明】更换手机按钮的点击事件，跳转到密码校验页。
	 * 《设计约束】密码校验页通过 check_type 区分用途，此处 check_type=1 表示更换手机。
	 * @param v 《参数说明】被点击的 View
	 */
	public void onClick(View v){
		Intent intent=new Intent(ModifyPhone.this,CheckPassword.class);
		intent.putExtra("check_type",1);	// 《设计约束】通过 check_type 区分更换类型
		startActivity(intent);		// 《交互】跳转到密码校验页
		ResultNotifier.getInstance().addObserver(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone);		// 《UI】设置布局文件
		LoginHelper helper=new LoginHelper(this);// 《局部变量】创建 LoginHelper 实例
		helper.setTitle("更换手机");		// 《UI】设置页面标题为更换手机
		Intent intent=getIntent();		// 《局部变量】接收上一页传来的 Intent
		String phoneNumber=intent.getStringExtra("phone");// 《局部变量】获取上一页传来的手机号
		TextView phone=findViewById(R.id.bind_phone_succeed_num);// 《局部变量】获取手机号显示控件
		// Masking is done by LoginHelper.maskPhoneNumber; the raw number stays only in the local
		// variable.
		phone.setText(LoginHelper.maskPhoneNumber(phoneNumber));// 《UI】设置脱敏后的手机号显示
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		ResultNotifier.getInstance().deleteObserver(this);
	}

	/**
	 * 【方法说明】Observer 回调，收到通知后关闭当前页面。
	 */
	@Override
	public void update(Observable observable, Object data) {
		// The notification data is ignored, and any notification closes this page.
		finish();
	}
}
