/*
 * Runs the username and password login screen and a chain of network requests that finishes by
 * opening Main. A login click or privacy confirmation starts request 14 (login); each success
 * callback starts the next request: 13 (user info), then 15 (push binding) and 8 (a follow-up
 * check) together, and 8's result calls onLoginSuccess. doRequest builds each request on the
 * helper's request thread, and later steps read fields from responses that apiClient keeps from
 * earlier steps. A key press on the progress dialog sets dismissFlag so the next callback is
 * dropped and the chain stops. A broadcast or the cancel button can close the screen at any time.
 */
package com.lanmenix.easytong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.ApiConstants;
import app.common.AppPrefs;
import app.common.AppState;
import app.common.GrayscaleHelper;
import app.common.LoginHelper;
import app.common.PermissionRequester;
import app.common.RequestBuilder;
import app.common.ServiceListPresenter;
import app.common.StatusBarUtil;
import app.common.TextUtil;
import app.common.ToastUtil;
import app.feedback.dialog.PrivacyPolicyDialog;
import app.res.PageTracker;
import app.push.PushManager;
import callback.ConfirmCallback;
import app.common.listener.RequestCallback;
import app.logging.Logger;

import java.util.Locale;

public class AccountLogin extends Activity implements DialogInterface.OnKeyListener,
        View.OnClickListener, RequestCallback, ConfirmCallback {

	/**
	 * Runs the request thread that calls doRequest and the success or failure callbacks, and keeps
	 * each response by path so later steps can read fields from earlier ones.
	 */
	private LoginHelper apiClient;
	private ProgressDialog progressDialog;
	/**
	 * Set by onKey on the progress dialog; the next success or failure callback sees it, clears it
	 * and returns early, so only that one result is dropped and no further request is started.
	 */
	private boolean dismissFlag = false;
	/**
	 * Entry point code from the launching intent, defaulting to 0; it is passed to Main on success
	 * and returned to the caller on cancel.
	 */
	private int loginFrom;
	/**
	 * Trimmed values captured in attemptLogin; doRequest 14 sends them and onLoginSuccess saves
	 * them.
	 */
	private String userName;
	private String password;
	private boolean passwordShown = false;

	private LoginFinishReceiver finishReceiver;

	/**
	 * Static, so the alias sequence keeps rising across instances of this screen; each bind uses
	 * the current value and then increments it.
	 */
	private static int requestSeq = 1;

	private PushManager pushManager;

    // 控件
	private Button loginButton;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private ImageView pwdStatusView;
	private CheckBox autoLoginBox;
	private CheckBox privacyBox;

	private PrivacyPolicyDialog privacyDialog;

	// 根据语言设置切换 APP 界面语言
	private void setLocale(Locale locale) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		// The shared Configuration is changed in place and pushed back, so resources loaded
		// afterwards use this language; that is why it runs before setContentView.
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 读取保存的语言设置（true=中文，false=英文）
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean languageFlag = sharedPrefs.getBoolean("language", true);
		// 根据标志设置 Locale，true 为中文，false 为英文
		Locale appLocale = languageFlag ? Locale.CHINA : Locale.ENGLISH;
		// Example: a stored "language" of false selects English; a missing key defaults to true
		// and selects Chinese.
		setLocale(appLocale);

		// 应用灰度主题
		GrayscaleHelper.applyGrayscale(this);

		setContentView(R.layout.account_login);
		// 应用浅色状态栏
		StatusBarUtil.applyLightStatusBar(this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		apiClient = new LoginHelper(this);
		// Cleared on every new login screen and set to true only in onLoginSuccess, just before
		// this screen finishes.
		AppState.loginCompleted = false;
		Intent intent = getIntent();
		loginFrom = intent.getIntExtra("LoginFrom", 0);

		pushManager = PushManager.getInstance(this);

		// 初始化控件
        initViews();

		loginButton.setOnClickListener(this);

		// Registered here and unregistered in onDestroy; the two must stay paired or the receiver
		// leaks or the unregister throws.
		finishReceiver = new LoginFinishReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.lanmenix.data.loginActivityFinish");
		registerReceiver(finishReceiver, intentFilter);

		// 请求通知权限（Android 13+）
		requestNotificationPermission();
	}
	
	/**
	 * 请求通知权限
	 */
	private void requestNotificationPermission() {
		// 检查是否需要请求通知权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Request code 1007 identifies this request when onRequestPermissionsResult passes the
			// result back to PermissionRequester.
			PermissionRequester.requestActivityPermissions(
				this,
				1007,
				PermissionRequester.NOTIFICATION_PERMISSIONS,
				new PermissionRequester.PermissionCallback() {
					@Override
					public void onGranted() {
						Logger.info("通知权限申请成功（登录页）");
					}
					
					@Override
					public void onDenied() {
						Logger.warn("通知权限申请失败（登录页）");
						ToastUtil.showToast(getString(R.string.permission_notification_denied));
					}
				}
			);
		} else {
			Logger.info("Android 13 以下无需申请通知权限");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
		PageTracker.getInstance().reset();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Any key on the dialog, back included, cancels the wait: the spinner closes and returning
		// true consumes the key, but the request that is running still finishes and its callback
		// is dropped by dismissFlag.
		dismissFlag = true;
		dismissProgressDialog();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page is recorded on pause and the record is reset on resume and destroy, so a record
		// remains only while the screen is in the background.
		PageTracker.getInstance().record(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionRequester.handleActivityPermissionResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.getInstance().reset();
	}

	@Override
	public void onRequestSuccess(int command) {
		if (dismissFlag) {
			dismissFlag = false;
			return;
		}
		switch (command) {
			// The gateway token has to be stored before request 13 starts, because later calls
			// authenticate with it.
			case 14:
				String gatewayToken = apiClient.getDataValue("/eusp-unify-terminal/app-user/login", "gateway_token");
				AppPrefs.getInstance().setToken(gatewayToken);

				apiClient.startRequestThread(this, 13);
				break;
			case 13:
				ServiceListPresenter presenter = new ServiceListPresenter(this);
				presenter.addUser();
				presenter.logEvent(ApiConstants.TERMINAL_TYPE,
						ApiConstants.TERMINAL_CODE);
				// Push binding (15) and request 8 run independently; the result of 15 only sets
				// the bind flag and does not hold up the path to onLoginSuccess.
				bindCampusCard();
				apiClient.startRequestThread(this, 8);
				break;
			case 15:
				// The bind flag follows the last push binding result: true here, false in
				// onRequestFailure.
				AppPrefs.getInstance().setBind(true);
				Logger.info("推送绑定成功");
				break;
			// Last step of the chain: the spinner is closed before the screen is left.
			case 8:
				dismissProgressDialog();
				onLoginSuccess();
				break;
		}
	}

	@Override
	public boolean doRequest(int command) {
		boolean result = false;
		switch (command) {
			case 14:
				// Uses the trimmed credentials from attemptLogin, so this must only run after that
				// method has set them.
				String param = RequestBuilder.buildLogin(2, userName, password);
				result = apiClient.postJson("https://ecard.campus.example/tpi/", "/eusp-unify-terminal/app-user/login", param);
				break;
			case 13:
				// Reads login_token from the stored response of request 14, which must have
				// succeeded first.
				String loginToken = apiClient.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
				String tokenParam = RequestBuilder.buildLoginTokenUnsigned(loginToken);
				result = apiClient.getEncrypted("https://ecard.campus.example/tpi/",
						"/eusp-unify-terminal/app-user/userInfo", tokenParam);
				break;
			case 15:
				// The card number comes from the user info response of request 13; bindCampusCard
				// has already returned early when it is empty, so this only runs with a non-empty
				// value.
				String cardNo = apiClient.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
				String registrationID = pushManager.getRegistrationId();
				Logger.info("JPush-RegistrationID" + "：" + registrationID);
				String para = RequestBuilder.buildCampusRegistrationJson(cardNo, registrationID, 5);
				result = apiClient.postJson("https://ecard.campus.example/tpi/",
						"/eusp-terminal-message/message-terminal-campusno/bindTerminalCampusNo", para);
				break;
			case 16:
				String xykh = apiClient.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
				String dzxx = apiClient.getDataValue("/eusp-unify-terminal/app-user/userInfo", "dzxx");
				String yddh = apiClient.getDataValue("/eusp-unify-terminal/app-user/userInfo", "yddh");
				String xm = apiClient.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xm");
				String rylb = apiClient.getDataValue("/eusp-unify-terminal/app-user/userInfo", "rylb");
				String userParam = RequestBuilder.buildUserParams(xykh, dzxx, yddh, xm, rylb);
				result = apiClient.postJson("https://ecard.campus.example/tpi/",
						"/eusp-terminal-common-management/api/addUserInfo", userParam);
				break;
			case 8:
				// The account number for this call comes from the user info response of request
				// 13.
				String userId = apiClient.getDataValue("/eusp-unify-terminal/app-user/userInfo", "etong_acc_no");
				String data = RequestBuilder.buildAccountParam(userId);
				result = apiClient.postLegacyTo("http://tc.university.example/tcxt_web_app/", "IsDealPerson", data);
				break;

			default:
				break;
		}
		return result;
	}

	@Override
	public void onRequestFailure(int command) {
		if (dismissFlag) {
			dismissFlag = false;
			return;
		}
		// Closed before the switch, so every failure path, including the command 8 fallback, stops
		// the spinner.
		dismissProgressDialog();
		switch (command) {
			case 14:
				String errorcode = apiClient
						.getCode("/eusp-unify-terminal/app-user/login");
				// Server code "2" opens the reset password screen without a toast and leaves this
				// screen open.
				if ("2".equals(errorcode)) {
					Intent intent = new Intent(AccountLogin.this,
							ResetLoginPwd.class);
					startActivity(intent);
					return;
				}

				String msg = apiClient
						.getMessage("/eusp-unify-terminal/app-user/login");
				// A missing or empty message shows no toast, so the failure is silent apart from
				// the closed spinner.
				if(!TextUtil.isEmpty(msg)){
					ToastUtil.showToast(msg);
				}
				break;
			case 13:
				ToastUtil.showToast(apiClient
						.getMessage("/eusp-unify-terminal/app-user/userInfo"));
				break;
			case 15:
				// Push binding failure is only recorded and does not affect login.
				AppPrefs.getInstance().setBind(false);
				Logger.error("推送绑定失败");
				break;
			case 8 ://请求失败不影响登录流程
				onLoginSuccess();
				break;
		}
	}

	@Override
	public void onConfirm(boolean result) {
		// Once the dialog reports back, the privacy box is ticked so a later attempt skips the
		// dialog, and login goes on exactly as a pre-ticked attempt does in attemptLogin.
		privacyDialog.dismiss();
		privacyBox.setChecked(true);
		showProgressDialog();
		apiClient.startRequestThread(this, 14);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.account_login_bt:
				attemptLogin();
				break;

			case R.id.account_login_clear:
				userNameEdit.setText("");
				break;

			case R.id.account_login_pwd_status:
				togglePassword();
				break;

			case R.id.account_login_logout:
				cancelLogin();
				break;

			case R.id.account_login_find_pwd:
				openFindPassword();
				break;

			case R.id.account_login_privacy:
				openPrivacyPolicy();
				break;
		}
	}

	//监听关闭登录页的广播接收器
	private class LoginFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish(); //关闭登录页
		}
	}


	/**
	 * Skips push binding when the user info has no card number; otherwise it sets the push alias
	 * to the card number and then starts request 15 to register it with the server.
	 */
	private void bindCampusCard() {//绑定校园卡推送
		String cardNo = apiClient.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
		if (TextUtil.isEmpty(cardNo)) {
			Logger.error("校园卡号为空，无法绑定推送");
			return;
		}
		pushManager.setAlias(requestSeq++, cardNo);
		apiClient.startRequestThread(this, 15);
		Logger.info("登录成功，执行推送绑定，校园卡号：" + cardNo);
	}

	private void onLoginSuccess() {//登录成功
		// Auto-login is only switched on here, never off, so an unticked box leaves any earlier
		// setting as it was.
		if(autoLoginBox.isChecked()){
			apiClient.setAutoLogin(true);
		}
		apiClient.setLoggedIn(true);
		// The credentials saved are the trimmed values sent in request 14.
		apiClient.saveAccount(userName, password);

		// 检查是否需要身份认证
		String needConfSecurity = apiClient.getDataValue("/eusp-unify-terminal/app-user/login", "need_conf_security");

		Intent intent = new Intent(AccountLogin.this, Main.class);
		intent.putExtra("LoginFrom", loginFrom);
		// Only the exact string "1" adds the extra; any other value, null included, leaves it out.
		if ("1".equals(needConfSecurity)) {
			intent.putExtra("need_conf_security", "1"); // 添加认证标记
		}
		startActivity(intent);
		// Set before finish so code that runs while this screen closes already sees the login as
		// complete.
		AppState.loginCompleted = true;
		finish();
	}

	private void cancelLogin() {//取消登录
		Intent intent = new Intent();
		intent.putExtra("LoginFrom", loginFrom);
		intent.putExtra("LoginResult", 0);
		// LoginFrom is echoed so the caller can tell which entry point was cancelled.
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	private void initViews() {
		loginButton = findViewById(R.id.account_login_bt);

		userNameEdit = findViewById(R.id.account_login_usr_name);
		passwordEdit = findViewById(R.id.account_login_password);
		pwdStatusView = findViewById(R.id.account_login_pwd_status);
		autoLoginBox = findViewById(R.id.account_login_cb_auto);
		privacyBox = findViewById(R.id.account_login_cb_privacy);

		Button findPwdButton = findViewById(R.id.account_login_find_pwd);
		findPwdButton.setOnClickListener(this);

		TextView privacyPolicy = findViewById(R.id.account_login_privacy);
		privacyPolicy.setOnClickListener(this);

		Button logoutButton = findViewById(R.id.account_login_logout);
		logoutButton.setOnClickListener(this);
		
		// 回显上次登录的用户名
		String lastLoginAccount = apiClient.getLastUserName();
		// A stored empty name is written into the field but keeps focus on the username; only a
		// non-empty name moves focus to the password.
		if (lastLoginAccount != null) {
			userNameEdit.setText(lastLoginAccount);
			if (!lastLoginAccount.isEmpty()) {
				passwordEdit.requestFocus();
			}
		}
		
		pwdStatusView.setOnClickListener(this);
	}

	// 忘记密码点击跳转
	private void openFindPassword() {
		Intent intent = new Intent(this, H5Activity.class);
		// The address is read from a stored indexStatic response in the helper, not from a request
		// made by this screen.
		String findPwdUrl = apiClient.getDataValue("/eusp-unify-terminal/static-resourcre/indexStatic", "zhmm_url");
		intent.putExtra("url", findPwdUrl); // 设置密码找回地址
		startActivity(intent);
	}

	// 隐私政策点击跳转
	private void openPrivacyPolicy() {
		Intent intent = new Intent(this, H5Activity.class);
		String privacyUrl = "https://ecard.campus.example/app/privacy-policy-html/";
		intent.putExtra("url", privacyUrl); // 设置隐私政策地址
		startActivity(intent);
	}

	// 登录按钮点击触发函数
	private void attemptLogin() {
		// Both values are trimmed, so leading or trailing spaces in a password are never sent.
		userName = userNameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();

		// Checks run in order and stop at the first failure: for example "  bob@x " trims to
		// "bob@x" and gets the no_domain toast before the password is checked.
		if (userName.isEmpty()) {
			apiClient.showToast(getString(R.string.please_input_user_name));
			return;
		} else if (userName.contains("@")) {
			apiClient.showToast(getString(R.string.no_domain));
			return;
		} else if (password.isEmpty()) {
			apiClient.showToast(getString(R.string.please_input_password));
			return;
		}
		
		// When the helper refuses further attempts for this username, no request is sent.
		if (!apiClient.checkPasswordAttempts(userName)) {
			return;
		}

		if (privacyBox.isChecked()) {
			showProgressDialog();
			apiClient.startRequestThread(this, 14);
		} else {
			// Login resumes from onConfirm once the dialog reports back.
			privacyDialog = new PrivacyPolicyDialog(this, this);
		}
	}

	private void showProgressDialog(){
		if (null == progressDialog) {
			// Created once, indeterminate and cancelable, then reused; later calls only show it
			// again if it is hidden.
			progressDialog = ProgressDialog.show(this,
					getString(R.string.login),
					getString(R.string.wait_for_login), true, true);

			// The key listener is attached only when the dialog is first created, and the reused
			// dialog keeps it.
			progressDialog.setOnKeyListener(this);
		} else {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void togglePassword() {
		// passwordShown true means the text is currently shown in plain. It starts false, so the
		// first tap reveals the password.
		if (passwordShown) {
			passwordEdit.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			pwdStatusView.setImageResource(R.drawable.pwd_hide);
		} else {
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			pwdStatusView.setImageResource(R.drawable.pwd_show);
		}
		// 将光标移动到输入框的最后
		Editable editable = passwordEdit.getText();
		// Moves the caret to the end after the transformation is swapped, so typing continues
		// after the last character.
		passwordEdit.setSelection(editable.length());
		passwordShown = !passwordShown;
	}
}
