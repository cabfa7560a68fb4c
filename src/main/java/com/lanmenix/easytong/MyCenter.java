/*
 * Runs the personal center. Each row opens a page or a dialog, the switch turns push on or off,
 * and sign-out runs as a chain of background requests. Confirming sign-out, or a ResultNotifier
 * notification carrying 1, starts request 2 to unbind the card number from push. Both its success
 * and its failure start request 1, the logout post, and both outcomes of that clear the local
 * login flags and return to the login page. Request 3 fetches a gateway token and saves it in
 * AppPrefs when it is not blank. The helper, presenter and push manager are set in onCreate before
 * initViews runs.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import callback.ConfirmCallback;
import app.common.listener.RequestCallback;
import app.common.ApiConstants;
import app.common.AppPrefs;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ResultNotifier;
import app.common.ServiceListPresenter;
import app.common.ToastUtil;
import app.feedback.dialog.ConfirmDialog;
import app.logging.Logger;
import app.push.PushManager;

import com.lanmenix.qinghailigong.R;

import java.util.Observable;
import java.util.Observer;

/**
 * 【模块功能】个人中心模块，提供个人信息、安全设置、推送开关、支持中心、关于、退出登录等功能入口。
 * 【数据来源】LoginHelper 从缓存读取用户信息、Token 等。
 * 【设计约束】退出登录流程：先推送解绑（unbindTerminalCampusNo）→ 无论成功与否调 logout 接口
 *           → 重置本地登录标志 → 跳转 AccountLogin（FLAG_ACTIVITY_CLEAR_TOP）；
 *           通过 Observer 接收安全设置页的通知并触发退出登录。
 */
public class MyCenter extends BaseActivity implements View.OnClickListener,ConfirmCallback,RequestCallback,CompoundButton.OnCheckedChangeListener,Observer{
	private LoginHelper helper;			// 《字段说明》【网络】LoginHelper 实例，封装接口请求和缓存读写
	private ServiceListPresenter accountDataHelper;	// 《字段说明》【网络】进入个人信息页前设置参数的帮助类
	private PushManager pushManager;		// 《字段说明》【网络】推送管理单例，用于开启/关闭推送以及绑定/解绑学号
	/**
	 * Static, so it counts across every instance in the process; each toggle passes the current
	 * value and then adds one, so the first toggle sends 1 and the next sends 2.
	 */
	private static int requestCounter=1;			// 《字段说明》【状态】PushManager 绑定/解绑请求序号

	/**
	 * 【方法说明】重置自动登录状态和登录状态标志位。
	 */
	private void clearLoginFlags(){
		helper.setAutoLogin(false);		// 《UI】重置自动登录标志位
		helper.setLoggedIn(false);		// 《UI】重置登录状态标志位
	}

	/**
	 * 【方法说明】初始化各操作项的点击监听、版本号显示和推送开关状态。
	 */
	private void initViews(){
		// 初始化账户信息、安全设置、消息推送、支持中心、关于和退出登录按钮
		LinearLayout accountInfoLayout=findViewById(R.id.my_center_personal_info);// 《局部变量】账户信息控件
		LinearLayout accountSecurityLayout=findViewById(R.id.my_center_security);// 《局部变量】账户安全控件
		LinearLayout messagePushLayout=findViewById(R.id.my_center_msg_push);// 《局部变量】消息推送入口控件
		LinearLayout supportCenterLayout=findViewById(R.id.my_center_support);// 《局部变量】支持中心控件
		LinearLayout aboutLayout=findViewById(R.id.my_center_about);// 《局部变量】关于控件
		LinearLayout logoutLayout=findViewById(R.id.my_center_logout);// 《局部变量】退出登录控件
		accountInfoLayout.setOnClickListener(this);// 《交互】注册账户信息按钮点击事件
		accountSecurityLayout.setOnClickListener(this);// 《交互】注册账户安全按钮点击事件
		messagePushLayout.setOnClickListener(this);// 《交互】注册消息推送按钮点击事件
		supportCenterLayout.setOnClickListener(this);// 《交互】注册支持中心按钮点击事件
		aboutLayout.setOnClickListener(this);	// 《交互】注册关于按钮点击事件
		logoutLayout.setOnClickListener(this);// 《交互】注册退出登录按钮点击事件
		TextView version=findViewById(R.id.my_center_version);// 《局部变量】版本号显示控件
		// The version text is a fixed string rather than a value read from the package.
		version.setText("版本号 1.2.6");// 《UI】设置版本号文本
		Switch pushSwitch=findViewById(R.id.my_center_push_switch);// 《局部变量】消息推送状态开关控件
		pushSwitch.setOnCheckedChangeListener(this);// 《交互】监听开关状态变化
		// The listener is attached before the stored state is applied, so if that state differs
		// from the switch's starting state, onCheckedChanged runs here and repeats the enable and
		// bind, or the disable and unbind.
		pushSwitch.setChecked(AppPrefs.getInstance().isPushOpen());	// 《UI】根据本地保存的开关状态初始化开关显示
	}
	private boolean isBlank(String s) {
		// True for null, empty or whitespace-only text, for example "  ".
		return s == null || s.trim().isEmpty();
	}
	
	/**
	 * 【方法说明】关闭当前页并跳转回登录页（clear top，防止任务栈残留）。
	 */
	private void logoutAndGoToLogin() {
		// Finishes first, then starts AccountLogin with CLEAR_TOP, so an AccountLogin already in
		// the back stack comes forward and the pages above it are removed.
		finish();			// 《UI】关闭当前页面
		Intent intent=new Intent(this,AccountLogin.class);	// 《交互】跳转到登录页
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 《设计约束】返回登录页时清除任务栈
		this.startActivity(intent);			// 《交互】启动登录页
	}

	/**
	 * 【方法说明】所有请求成功回调：
	 * <ul>
	 *   <li>1：logout 成功后重置登录标志，跳转登录页</li>
	 *   <li>2：unbindTerminalCampusNo 成功后继续 logout</li>
	 *   <li>3：网关 Token 获取成功，写入本地</li>
	 * </ul>
	 */
	@Override
	public void onRequestSuccess(int requestId) {
		switch(requestId){
		case 1:
			helper.dismissProgressDialog();
			// Flags are cleared before navigating, so both are already false when the login page
			// is started.
			clearLoginFlags();
			logoutAndGoToLogin();
			break;
		case 2:
			Logger.info("推送解绑成功，继续执行退出登录");
			// Unbind success hands straight to logout; onRequestFailure case 2 does the same, so
			// the chain continues either way.
			helper.startRequestThread(this, 1);
			break;
		case 3:
			String gatewayToken = helper.getData("/eusp-unify-terminal/app-user/getGatewayToken");
			// A blank token leaves the stored token unchanged.
			if (!isBlank(gatewayToken)) {
				AppPrefs.getInstance().setToken(gatewayToken);
			}
			break;
		}
	}

	/**
	 * 【方法说明】所有请求的执行逻辑（在工作线程中调用）：
	 * <ul>
	 *   <li>1：执行 logout 登出</li>
	 *   <li>2：执行 unbindTerminalCampusNo 解绑学号</li>
	 *   <li>3：获取网关 Token</li>
	 * </ul>
	 */
	@Override
	public boolean doRequest(int requestId) {
		boolean result=false;
		switch(requestId){
		case 1:
			String loginToken=helper.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
			// With no cached login token the post is skipped and success is reported, so
			// onRequestSuccess case 1 does the local sign-out without a network call.
			if (isBlank(loginToken)) {
				Logger.warn("登录Token为空，直接执行本地退出");
				result=true;
			} else {
				String logoutParams=RequestBuilder.buildLogoutParams(loginToken);
				result=helper.postEncrypted("https://ecard.campus.example/tpi/", "/eusp-unify-terminal/app-user/logout", logoutParams);
			}
			break;
		case 2:
			String userId=helper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");// 《缓存】读取用户卡号
			String regId=pushManager.getRegistrationId();// 《逻辑】获取推送 RegistrationID
			// If either value is blank, the unbind post is skipped and success is reported, which
			// moves on to logout.
			if (isBlank(userId) || isBlank(regId)) {
				Logger.debug("用户ID或RegistrationID为空，跳过解绑");
				result=true;
			} else {
				String unbindParams=RequestBuilder.buildUnbindRequest(userId, regId, 5);
				result=helper.postJson("https://ecard.campus.example/tpi/", "/eusp-terminal-message/message-terminal-campusno/unbindTerminalCampusNo", unbindParams);
				}
			break;
		case 3:
			String token=helper.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
			// Leaves result false, so a missing token goes to onRequestFailure case 3 and its
			// toast.
			if (isBlank(token)) break;
			String tokenParams=RequestBuilder.buildGatewayTokenParams(token);
			result=helper.getEncrypted("https://ecard.campus.example/tpi/", "/eusp-unify-terminal/app-user/getGatewayToken", tokenParams);
			break;
		}
		return result;
	}

	/**
	 * 【方法说明】请求失败回调：
	 * <ul>
	 *   <li>1：logout 失败也继续本地处理并跳转登录</li>
	 *   <li>2：unbindTerminalCampusNo 失败也继续 logout</li>
	 *   <li>3：提示获取网关令牌失败</li>
	 * </ul>
	 */
	@Override
	public void onRequestFailure(int requestId) {
		switch(requestId){
		case 1:
			helper.dismissProgressDialog();
			// A failed logout takes the same local path as a successful one, so the user is signed
			// out locally anyway and is told that sign-out succeeded.
			clearLoginFlags();
			logoutAndGoToLogin();
			ToastUtil.showToast("退出成功");
			break;
		case 2:
			Logger.warn("推送解绑失败，继续执行退出登录流程");
			helper.startRequestThread(this, 1);
			break;
		case 3:
			helper.dismissProgressDialog();
			ToastUtil.showToast("获取网关令牌失败");
			break;
		}
	}

	/**
	 * 【方法说明】确认回调，用户确认退出登录后先发起推送解绑请求。
	 */
	@Override
	public void onConfirm(boolean confirmed) {
		// Cancelling does nothing; only a confirmed answer starts the chain of unbind followed by
		// logout.
		if(confirmed){
			helper.showProgressDialog();		// 《UI】显示加载进度弹窗
			helper.startRequestThread(this,2);			// 《网络】启动异步线程执行推送解绑请求
		}
	}

	/**
	 * 【方法说明】用户开启/关闭推送开关时的处理：保存开关状态到本地，并绑定或解绑推送。
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button.getId()!=R.id.my_center_push_switch) return;
		
		String userId = helper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
		// Without a card number nothing is saved or sent, and the switch is set back to its
		// previous position so it matches the unchanged stored flag.
		if (isBlank(userId)) {
			ToastUtil.showToast("用户信息获取失败，请重试");
			button.setChecked(!isChecked);
			return;
		}
		
		// Saved before the PushManager calls, and read back by initViews the next time this page
		// is built.
		AppPrefs.getInstance().setPushOpen(isChecked);
		if (isChecked) {
			pushManager.enablePush();
			pushManager.bindUser(requestCounter++, userId);
		} else {
			pushManager.disablePush();
			pushManager.unbindUser(requestCounter++);
		}
	}

	/**
	 * 【方法说明】各按钮点击分发：
	 * <ul>
	 *   <li>my_center_personal_info：跳转账户详情页（传递持卡人姓名）</li>
	 *   <li>my_center_security：跳转安全设置页</li>
	 *   <li>my_center_msg_push：提示请耐心等待</li>
	 *   <li>my_center_support：跳转支持中心</li>
	 *   <li>my_center_about：跳转关于页</li>
	 *   <li>my_center_logout：弹出确认退出对话框</li>
	 * </ul>
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.my_center_personal_info:
			// Logs the entry event through the presenter before the detail page opens.
			accountDataHelper.logEvent(ApiConstants.MINE_KEY,ApiConstants.MINE_VALUE);
			Intent intent=new Intent(MyCenter.this,AccountDetail.class);// 《UI】跳转到账户详情页
			// The name comes from the cached GetAccInfoByPercode response.
			intent.putExtra("AccName",helper.getRemoteValue("GetAccInfoByPercode","AccName"));// 《IO】传递持卡人姓名
			startActivity(intent);		// 《交互】跳转账户详情页
			break;
		case R.id.my_center_security:
			Intent secIntent=new Intent(MyCenter.this,AccountSecurity.class);// 《局部变量】账户安全页 Intent
			startActivity(secIntent);
			// Subscribing after opening the security page lets its notification with flag 1 start
			// the sign-out chain.
			ResultNotifier.getInstance().addObserver(this);
			break;
		case R.id.my_center_msg_push:
			ToastUtil.showToast("请耐心等待");
			break;
		case R.id.my_center_support:
			Intent supportIntent=new Intent(MyCenter.this,SupportCenter.class);// 《局部变量】支持中心页 Intent
			startActivity(supportIntent);
			break;
		case R.id.my_center_about:	
			startActivity(new Intent(MyCenter.this,About.class));// 《交互】跳转到关于页
			break;
		case R.id.my_center_logout:
			// This activity is the dialog's callback, so the user's answer comes back through
			// onConfirm.
			new ConfirmDialog(this,true,getString(R.string.quit),getString(R.string.ready_to_quit) ,this);// 《交互】弹出确认退出对话框
			break;
		}
	}

	/**
	 * 【方法说明】设置布局和标题，初始化帮助类、推送管理和各按钮控件。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_center);		// 《UI】设置布局文件
		helper=new LoginHelper(this);		// 《状态】初始化 LoginHelper
		helper.setTitle("个人中心");// 《UI】设置标题
		accountDataHelper = new ServiceListPresenter(this);
		pushManager=PushManager.getInstance(this);
		initViews();// 《UI】初始化各按钮控件
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unsubscribes so that a notification arriving after this page is gone does not start
		// sign-out from it.
		ResultNotifier.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Null data is ignored; any other data must be an Integer, and only 1 starts the
		// unbind-then-logout chain, the same path as confirming the dialog.
		if(data==null)
			return;
		int flag=(Integer)data;
		if(flag==1){
			helper.showProgressDialog();		// 《UI】显示加载进度弹窗
			helper.startRequestThread(this,2);			// 《网络】启动异步线程执行推送解绑请求，随后退出登录
		}
	}
}
