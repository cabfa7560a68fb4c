/*
 * Changes the signed-in user's login password and then signs the user out. The save button copies
 * the three fields into string fields and starts request 1, whose worker posts them to
 * setPassWord. On success the page opens ModifyPwdSucceed and subscribes to ResultNotifier. The
 * next notification, whatever it carries, unsubscribes, shows the progress dialog and starts
 * request 2, the logout post, and the success of that request finishes the page. Each eye button
 * switches its own field between masked and plain text.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.listener.RequestCallback;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ResultNotifier;
import app.common.ToastUtil;

import com.lanmenix.qinghailigong.R;

import java.util.Observable;
import java.util.Observer;

public class ModifyLoginPwd extends BaseActivity implements RequestCallback,Observer {
	/**
	 * Created in onCreate before initViews; it runs the requests, shows and hides the progress
	 * dialog, and caches responses that are read back by path.
	 */
	private LoginHelper helper;
	private EditText oldPwdInput;				// 《字段说明》【UI】原密码输入框
	private EditText newPwdInput;				// 《字段说明》【UI】新密码输入框
	private EditText confirmPwdInput;				// 《字段说明》【UI】确认新密码输入框
	/**
	 * Set only in the save branch of onClick on the main thread, then read by doRequest on the
	 * worker, so they hold what was typed at the moment of the tap.
	 */
	private String oldPwd;				// 《字段说明》【状态】原密码
	private String newPwd;				// 《字段说明》【状态】新密码
	private String confirmPwd;				// 《字段说明》【状态】确认密码
	private boolean newPwdVisible=false;		// 《字段说明》【状态】新密码明密文显示切换标志，false表示密文显示
	private ImageView newPwdToggle;				// 《字段说明》【UI】新密码明密文切换按钮
	private boolean confirmPwdVisible=false; 		// 《字段说明》【状态】确认密码明密文显示切换标志，初始密文显示
	private ImageView confirmPwdToggle;			// 《字段说明》【UI】确认密码明密文切换按钮

	/**
	 * 【方法说明】初始化视图：脱敏显示邮箱或学生号，初始化密码输入框。
	 */
	private void initViews(){
		String mailAccount=helper.getDataValue("/eusp-unify-terminal/app-user/userInfo","dzxx");// 《缓存】从缓存读取用户邮箱
		// Example: a 15-character address is cut to its first 11 characters, and its last two then
		// become "**", so 9 characters plus "**" are shown; an address of 0 to 2 characters shows
		// the card number, unmasked, instead.
		if(mailAccount.length()>=12)		// 《逻辑】邮箱不少于 12 位时截取前段
			mailAccount=mailAccount.substring(0,11);// 《逻辑】保留前 11 位
		if(mailAccount.length()>2)		// 《逻辑】邮箱长度大于 2 时末两位替换为**，形成脱敏显示
			mailAccount=mailAccount.substring(0, mailAccount.length()-2)+"**";// 《设计约束】末两位用**替代，保护用户邮箱隐私
		else				// 《逻辑】邮箱过短时改用学生号作为显示账号
			mailAccount=helper.getDataValue("/eusp-unify-terminal/app-user/userInfo","xykh");
		TextView userAccount=findViewById(R.id.modify_pwd_mail_account);// 《局部变量】获取账号显示控件
		userAccount.setText(mailAccount);		// 《UI】设置脱敏后的账号显示
		oldPwdInput=findViewById(R.id.modify_pwd_original);// 《UI】初始化原密码输入框
		newPwdInput=findViewById(R.id.modify_pwd_new);// 《UI】初始化新密码输入框
		confirmPwdInput=findViewById(R.id.modify_pwd_confirm);// 《UI】初始化确认密码输入框
		newPwdToggle=findViewById(R.id.modify_pwd_new_status);// 《UI】初始化新密码切换按钮
		confirmPwdToggle=findViewById(R.id.modify_pwd_confirm_status);// 《UI】初始化确认密码切换按钮
	}

	/**
	 * 【方法说明】所有后台请求成功的回调分发：请求1跳转到成功页，请求2关闭当前页面。
	 */
	@Override
	public void onRequestSuccess(int requestId){
		helper.dismissProgressDialog();		// 《UI】隐藏加载进度弹窗
		switch(requestId){
		case 1:
			startActivity(new Intent(this,ModifyPwdSucceed.class));// 《交互】跳转到修改密码成功页
			// Subscribing only after request 1 succeeds means a notification can start the logout
			// only once the password has been changed.
			ResultNotifier.getInstance().addObserver(this);
			break;
		case 2:
		    // Request 2 is the logout started from update; its success closes this page.
		    finish();
			break;
		}
	}

	/**
	 * 【方法说明】在工作线程中执行网络请求：请求1提交密码修改，请求2调用登出接口。
	 * @param requestId 《参数说明】请求编号
	 */
	@Override
	public boolean doRequest(int requestId){
		boolean result=false;
		switch(requestId){
		case 1:
			// 修改密码请求
			String params=RequestBuilder.buildSetPasswordParams(oldPwd,newPwd,confirmPwd);// 《逻辑】构造修改密码参数
			result=helper.postEncrypted("https://ecard.campus.example/tpi/",
					"/eusp-terminal-user-center/grxxpz/setPassWord",params);// 《网络】调用修改密码接口
			break;
		case 2:
			// 退出登录
			String token=helper.getDataValue("/eusp-unify-terminal/app-user/login","login_token");// 《缓存】读取登录凭证
			// Logout uses the login_token cached from the login response, passed to the builder
			// exactly as read.
			params=RequestBuilder.buildLogoutParams(token);	// 《逻辑】构造退出登录参数
			result=helper.postEncrypted("https://ecard.campus.example/tpi/",
					"/eusp-unify-terminal/app-user/logout",params);// 《网络】调用登出接口
			break;
		}
		return result;
	}

	/**
	 * 【方法说明】后台请求失败回调：隐藏进度弹窗并显示接口错误提示。
	 * @param requestId 《参数说明】请求编号
	 */
	@Override
	public void onRequestFailure(int requestId){
		helper.dismissProgressDialog();		// 《UI】隐藏加载进度弹窗
		// Whatever the request id, the text comes from the cached setPassWord response, so a
		// failed logout also shows that message.
		ToastUtil.showToast(helper.getMessage("/eusp-terminal-user-center/grxxpz/setPassWord"));// 《交互】Toast 展示修改密码接口的错误信息
	}

	/**
	 * 【方法说明】保存按钮和密码明密文切换按钮的点击事件，检查输入非空后提交请求。
	 * @param v 《参数说明】被点击的 View（用于区分是哪个按钮）
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.modify_pwd_save:
			oldPwd=oldPwdInput.getText().toString();// 《状态】读取原密码输入内容
			newPwd=newPwdInput.getText().toString();// 《状态】读取新密码输入内容
			confirmPwd=confirmPwdInput.getText().toString();// 《状态】读取确认密码输入内容
			// Only an exactly empty field stops submission; a field of spaces passes this check
			// and is sent as typed.
			if("".equals(oldPwd)||"".equals(newPwd)||"".equals(confirmPwd)){// 《逻辑】三个密码框任一为空时提示不提交
				ToastUtil.showToast("请先输入密码");// 《交互】Toast 提示先输入密码
				return;
			}
			helper.showProgressDialog();		// 《UI】显示加载进度弹窗
			helper.startRequestThread(this,1);		// 《网络】启动异步线程执行修改密码请求
			break;
		case R.id.modify_pwd_new_status:		// 《逻辑】新密码明密文切换按钮
			if(newPwdVisible){		// 《逻辑】原为可见，切换为密文
				newPwdInput
						.setTransformationMethod(PasswordTransformationMethod.getInstance());
				newPwdToggle.setImageResource(R.drawable.pwd_hide);
			}else{
				// The fields start hidden, so the first tap takes this branch and shows plain text
				// with the pwd_show icon; the flag is flipped afterwards, so it always records the
				// state just applied.
				newPwdInput
						.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				newPwdToggle.setImageResource(R.drawable.pwd_show);
			}
			// The cursor goes to the trimmed length: for "abc  " it lands at 3, before the
			// trailing spaces, and for text without trailing spaces it is at the end.
			newPwdInput.setSelection(newPwdInput.getText().toString().trim().length());// 《UI】光标重置到文本末尾
			newPwdVisible=!newPwdVisible;// 《状态】切换可见标志
			break;
		case R.id.modify_pwd_confirm_status:// 《逻辑】确认密码明密文切换按钮
			if(confirmPwdVisible){		// 《逻辑】原为可见，切换为密文
				confirmPwdInput
						.setTransformationMethod(PasswordTransformationMethod.getInstance());
				confirmPwdToggle.setImageResource(R.drawable.pwd_hide);
			}else{
				// Same toggle as for the new-password field, with its own flag, so the two fields
				// switch independently.
				confirmPwdInput
						.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				confirmPwdToggle.setImageResource(R.drawable.pwd_show);
			}
			confirmPwdInput.setSelection(confirmPwdInput.getText().toString().trim().length());// 《UI】光标重置到文本末尾
			confirmPwdVisible=!confirmPwdVisible;// 《状态】切换可见标志
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_login_pwd);	// 《UI】设置布局文件
		helper=new LoginHelper(this);		// 《状态】初始化 LoginHelper
		helper.setTitle("修改登录密码");		// 《UI】设置页面标题
		initViews();			// 《UI】初始化页面视图
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Drops the subscription if the page closes before any notification arrives, so a later
		// notification never reaches a destroyed page.
		ResultNotifier.getInstance().deleteObserver(this);
	}

	/**
	 * 【方法说明】Observer 回调，收到通知后调用登出接口，成功后关闭当前页面。
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Any notification, whatever its data, starts the logout request, and its success closes
		// this page. It stops observing first, so a later notification (a bind page's) cannot log
		// out the next session from this closed page.
		ResultNotifier.getInstance().deleteObserver(this);
		// The dialog shown here is hidden again by onRequestSuccess or onRequestFailure of request
		// 2.
		helper.showProgressDialog();
		helper.startRequestThread(ModifyLoginPwd.this, 2);
	}
}
