/*
 * Shows whether a phone number, email and security question are set for the account and sends each
 * row to a bind screen or a change screen. Every onResume loads personal settings with request 1,
 * and onRequestSuccess fills the three rows and keeps the raw values that onClick later reads.
 * When any request fails with error code "10004", request 2 fetches a new gateway token and stores
 * it. The password change and login record screens register this page with ResultNotifier, whose
 * notice closes the page.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.common.AppPrefs;
import app.common.ErrorInfo;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ResultNotifier;
import app.common.ToastUtil;
import app.common.listener.RequestCallback;

import java.util.Observable;
import java.util.Observer;

public class AccountSecurity extends BaseActivity implements View.OnClickListener, RequestCallback, Observer {

	//为延迟判断传递一些变量
	private String phone;
	private String mail;
	private String protectQuestion;

	private LoginHelper apiClient;
	private TextView mailText;

	//页面UI控件
	private TextView phoneText;

	private TextView protectText;

	private void initViews() {
		LinearLayout pwdLayout = findViewById(R.id.account_security_pwd);
		LinearLayout bindPhoneLayout = findViewById(R.id.account_security_bind_phone);
		LinearLayout mailLayout = findViewById(R.id.account_security_mail);
		LinearLayout protectLayout = findViewById(R.id.account_security_pwd_question);
		LinearLayout loginRecordLayout = findViewById(R.id.account_security_login_record);

		phoneText = findViewById(R.id.account_security_phone_set);
		mailText = findViewById(R.id.account_security_mail_set);
		protectText = findViewById(R.id.account_security_pwd_protect_set);

		pwdLayout.setOnClickListener(this);
		bindPhoneLayout.setOnClickListener(this);
		mailLayout.setOnClickListener(this);
		protectLayout.setOnClickListener(this);
		loginRecordLayout.setOnClickListener(this);
	}

	public void onRequestSuccess(int requestCode) {
		// Closes the spinner shown in onResume for every result.
		apiClient.dismissProgressDialog();
		switch (requestCode) {
		case 1: // 处理 getGrxxpz 返回的个人信息
			phone = apiClient.getDataValue("/eusp-terminal-user-center/grxxpz/getGrxxpz", "sjh");
			//改变绑定按钮颜色
			if (null == phone || "".equals(phone)) {
				phoneText.setTextColor(getResources().getColor(
						R.color.blue_highlight));
				phoneText.setText(getResources().getString(
						R.string.security_not_set));
			} else {
				phoneText.setTextColor(getResources()
						.getColor(R.color.font_deep_grey));
				// The phone number is shown masked, while the full value is kept in phone and
				// passed to ModifyPhone.
				phoneText.setText(LoginHelper.maskPhoneNumber(phone)); // 掩码显示
			}

			// 从 getGrxxpz 的 data 字段获取邮箱
			mail = apiClient.getDataValue("/eusp-terminal-user-center/grxxpz/getGrxxpz", "xwyx");
			if (null == mail || "".equals(mail)) {
				mailText.setTextColor(getResources().getColor(
						R.color.blue_highlight));
				mailText.setText(getResources().getString(
						R.string.security_not_set));
			} else {
				mailText.setTextColor(getResources().getColor(
						R.color.font_deep_grey));
				mailText.setText(mail);
			}

			// 从 getGrxxpz 的 data 字段获取密保问题
			protectQuestion = apiClient.getDataValue("/eusp-terminal-user-center/grxxpz/getGrxxpz", "mbwt");
			if (protectQuestion == null || "".equals(protectQuestion)) {
				protectText.setTextColor(getResources().getColor(
						R.color.blue_highlight));
				protectText.setText(getResources().getString(
						R.string.security_not_set));
			} else {
				protectText.setTextColor(getResources().getColor(
						R.color.font_deep_grey));
				// Only whether a question exists is shown, never the question text.
				protectText.setText("已设置");
			}
			break;
		case 2:
			// Stores the refreshed gateway token; request 1 is not started again here, so the rows
			// refresh on the next onResume.
			String token =  apiClient.getData("/eusp-unify-terminal/app-user/getGatewayToken");
			AppPrefs.getInstance().setToken(token);
			break;
		default:
			break;
		}
	}

	public boolean doRequest(int requestCode) {
		boolean result = false;
		switch (requestCode) {
		case 1:
			// 调用 /eusp-terminal-user-center/grxxpz/getGrxxpz
			result = apiClient.postEncrypted("https://ecard.campus.example/tpi/", "/eusp-terminal-user-center/grxxpz/getGrxxpz", "");
			break;
		case 2:
			String loginToken = apiClient.getDataValue("/eusp-unify-terminal/app-user/login","login_token");
			String param = RequestBuilder.buildLoginTokenClear(loginToken);
			result = apiClient.getEncrypted("https://ecard.campus.example/tpi/",
					"/eusp-unify-terminal/app-user/getGatewayToken", param);
			break;
		default:
			break;
		}
		return result;
	}

	public void onRequestFailure(int requestCode) {
		apiClient.dismissProgressDialog();
		// The check reads a shared error code, not this request's response; code "10004" triggers
		// a token refresh whatever the failed request was.
		if (ErrorInfo.code.equals("10004")) {
			apiClient.startRequestThread(this, 2);
		}

		switch (requestCode){
			case 1:
				ToastUtil.showToast(apiClient.getMessage("/eusp-terminal-user-center/grxxpz/getGrxxpz"));
				break;
		}
	}

	// 安全页面绑定按钮监听事件
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.account_security_pwd:
			// change login password
			intent = new Intent(this, ModifyLoginPwd.class);
			startActivity(intent);
			//监听后续通知
			ResultNotifier.getInstance().addObserver(this);
			break;

		case R.id.account_security_bind_phone:
			if (null == phone || "".equals(phone)) {
				intent = new Intent(this, BindPhone.class);
			} else {
				intent = new Intent(this, ModifyPhone.class);
				intent.putExtra("phone", phone);
			}
			startActivity(intent);
			break;

		case R.id.account_security_mail:
			if (null == mail || "".equals(mail)) {
				intent = new Intent(this, BindMail.class);
			} else {
				intent = new Intent(this, ModifyMail.class);
				intent.putExtra("mail", mail);
			}
			startActivity(intent);
			break;

		case R.id.account_security_pwd_question:
			// An existing question is changed only after CheckPassword verifies the password.
			if (protectQuestion == null|| "".equals(protectQuestion)) {
				intent = new Intent(this, PasswordProtect.class);
			} else {
				//启动密保问题修改，首先需要验证密码身份。
				intent = new Intent(this, CheckPassword.class);
				intent.putExtra("check_type", 3); // 密码保护：问题
			}
			startActivity(intent);
			break;

		case R.id.account_security_login_record:
			intent = new Intent(this, LoginRecord.class);
			startActivity(intent);
			//监听后续通知
			ResultNotifier.getInstance().addObserver(this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security);
		apiClient = new LoginHelper(this);
		apiClient.setTitle("账户安全");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResultNotifier.getInstance().deleteObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this page, so values changed on the bind or change screens
		// appear without a manual refresh.
		apiClient.showProgressDialog();
		apiClient.startRequestThread(this, 1);
	}

	//收到通知时退出该页面
	public void update(Observable observable, Object data) {
		// Any notice closes the page whatever its data, and onDestroy then unregisters the
		// observer.
		finish();
	}
}
