/*
 * Shows the mail address passed in the "mail" extra and, on a tap, opens the password check with
 * check_type 2. It subscribes to ResultNotifier right after starting that page, finishes itself on
 * any notification, and unsubscribes when destroyed.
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

public class ModifyMail extends BaseActivity implements Observer {
	/**
	 * 【方法说明】更换邮箱按钮的点击事件，跳转到密码校验页。
	 * 《设计约束】密码校验页通过 check_type 区分用途，此处 check_type=2 表示更换邮箱。
	 * @param v 《参数说明】被点击的 View
	 */
	public void onClick(View v){
		Intent intent=new Intent(ModifyMail.this,CheckPassword.class);
		intent.putExtra("check_type",2);	//《设计约束】通过 check_type 区分更换类型
		startActivity(intent);		// 《交互】跳转到密码校验页
		// Subscribes on each tap, after the check page is started, so the next notification closes
		// this page whatever its data.
		ResultNotifier.getInstance().addObserver(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_mail);		// 《UI】设置布局文件
		LoginHelper helper=new LoginHelper(this);// 《局部变量】创建 LoginHelper 实例
		helper.setTitle("更换邮箱");		// 《UI】设置页面标题为更换邮箱
		Intent intent=getIntent();		// 《局部变量】接收上一页传来的 Intent
		String mailAccount=intent.getStringExtra("mail");// 《局部变量】获取上一页传来的邮箱账号
		TextView mail=findViewById(R.id.bind_phone_succeed_num);// 《局部变量】获取邮箱账号显示控件
		// The address is shown exactly as received, without the masking the phone page applies.
		mail.setText(mailAccount);		// 《UI】设置邮箱账号显示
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
		finish();
	}
}
