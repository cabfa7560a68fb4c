/*
 * Splash activity shown at launch. It requests the splash resources and shows a privacy dialog
 * until that is accepted, then runs a countdown; the countdown's end, or a tap on the skip area,
 * opens Main. Requests go through LoginHelper request threads, which call doRequest to send and
 * onRequestSuccess or onRequestFailure with the same code. With auto-login the chain is login (2),
 * then user info (15) and request 17. Push binding (16) follows only if push is open. A failed
 * auto-login clears the login flags and opens AccountLogin instead.
 */
package com.lanmenix.easytong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmenix.qinghailigong.R;

import callback.ConfirmCallback;
import app.common.listener.RequestCallback;

import app.feedback.dialog.PrivacyPolicyDialog;

import app.common.AppContext;
import app.common.AppPrefs;
import app.common.ApiConstants;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ServiceListPresenter;
import app.common.StatusBarUtil;
import app.common.TextUtil;
import app.common.ToastUtil;

import app.push.PushManager;

public class StartPage extends Activity implements RequestCallback, ConfirmCallback {
    /**
     * Countdown length in ms; initViews may replace it with the server value in seconds times
     * 1000.
     */
    private int splashDuration = 2000;
    private LoginHelper uiHelper;
    private String userName, password;
    private TextView countText;
    private SplashCountDown countDownTimer;
    private PrivacyPolicyDialog privacyDialog;

    private String xykh;
    private LinearLayout cancelLayout;
    /**
     * Static sequence passed to setAlias, incremented on each use across all instances.
     */
    private static int requestSeq = 1;

    @Override
    public void onConfirm(boolean isAgree) {
        // Accepting saves the flag, so later launches skip the dialog, and starts the same
        // countdown onCreate would have started.
        if (isAgree) {
            privacyDialog.dismiss();
            AppPrefs.getInstance().setPrivacyRead(true);
            cancelLayout.setVisibility(View.VISIBLE);
            countDownTimer = new SplashCountDown(splashDuration, 1000);
            countDownTimer.start();
        } else {
            /*
            取消时，直接退出App
             */
            AppContext.getInstance().exit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new LoginHelper(this);
        setContentView(R.layout.start_page);
        // Request 1 posts for the splash resources that initViews reads under the same path.
        uiHelper.startRequestThread(this, 1);
        initViews();
        StatusBarUtil.setTransparentStatusBar(this);
        // Request 16 sends xykh when binding push; request 15 reads it again once userInfo arrives.
        xykh = uiHelper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
        // The countdown starts only once privacy is accepted; otherwise onConfirm starts it after
        // the dialog.
        if (AppPrefs.getInstance().isPrivacyRead()) {
            cancelLayout.setVisibility(View.VISIBLE);
            countDownTimer = new SplashCountDown(splashDuration, 1000);
            countDownTimer.start();
        } else {
            cancelLayout.setVisibility(View.GONE);
            privacyDialog = new PrivacyPolicyDialog(this, this);
        }

        // The countdown already started above is stopped by the overridden finish().
        if (!isTaskRoot()) {
            //如果当前Activity不是任务的根，且由桌面图标启动(ACTION_MAIN和CATEGORY_LAUNCHER)，则直接结束当前Activity。
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // Auto-login sends request 2 with the saved credentials; without auto-login no login runs
        // here.
        if (uiHelper.isAutoLogin()) {
            userName = uiHelper.getSavedUserName();
            password = uiHelper.getSavedPassword();
            uiHelper.startRequestThread(this, 2);
        }
    }

    private void initViews() {
        cancelLayout = findViewById(R.id.start_ll_cancel);
        // Skip area that opens Main at once; it stays hidden until privacy is accepted.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
                finish();
            }
        });

        ImageView image = findViewById(R.id.start_bg);
        countText = findViewById(R.id.start_tv_count);

        String path = uiHelper.getDataValue("/eusp-unify-terminal/static-resourcre/indexStatic",
                "loading_pic");
        String delayTime = uiHelper.getDataValue("/eusp-unify-terminal/static-resourcre/indexStatic",
                "loading_pic_extra");
        if (!TextUtil.isEmpty(delayTime)) {
            try {
                // The value is set before onCreate creates the timer, so it takes effect. For
                // example, "3" gives 3000 ms, while a non-number keeps the 2000 ms default.
                splashDuration = Integer.parseInt(delayTime) * 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // An empty path uses the bundled background; any other value is loaded by Glide.
        if ("".equals(path)) {
            image.setImageResource(R.drawable.start_page_bg);
        } else {
            Glide.with(this).load(path).into(image);
        }
    }

    private void goToMain() {
        Intent intent = new Intent(this, Main.class);
        // The type and target extras are forwarded only when type is present.
        if (getIntent().getStringExtra("type") != null) {
            intent.putExtra("type", getIntent().getStringExtra("type"));
            intent.putExtra("target", getIntent().getStringExtra("target"));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean doRequest(int requestCode) {
        // Returns whether the request for this code succeeded; codes without a case return false.
        boolean succ = false;
        switch (requestCode) {
            case 1:
                succ = uiHelper.postEncrypted("https://ecard.school.example/tpi/", "/eusp-unify-terminal/static-resourcre/indexStatic", "");
                break;
            case 2:
                String json = RequestBuilder.buildLogin(2, userName, password);
                succ = uiHelper.postJson("https://ecard.school.example/tpi/", "/eusp-unify-terminal/app-user/login", json);
                break;
            case 7:
                String authReq = RequestBuilder.buildRefundmentAuth();
                succ = uiHelper.postLegacy("GetRefundmentAuth", authReq);
                break;
            case 8:
                String busAccount = RequestBuilder.buildAccountParam(uiHelper.getDataValue(
                        "/eusp-unify-terminal/app-user/userInfo", "etong_acc_no"));
                succ = uiHelper.postLegacyTo("http://tc.university.example/tcxt_web_app/",
                        "IsDealPerson", busAccount);
                break;
            case 15:
                String loginToken = uiHelper.getDataValue(
                        "/eusp-unify-terminal/app-user/login", "login_token");
                String tokenParam = RequestBuilder.buildLoginTokenUnsigned(loginToken);
                succ = uiHelper.getEncrypted("https://ecard.school.example/tpi/",
                        "/eusp-unify-terminal/app-user/userInfo", tokenParam);
                break;
            case 16:
                String clientId = PushManager.getInstance(StartPage.this).getClientId();
                String bindJson = RequestBuilder.buildCampusRegistrationJson(xykh, clientId, 5);
                succ = uiHelper.postJson("https://ecard.school.example/tpi/",
                        "/eusp-terminal-message/message-terminal-campusno/bindTerminalCampusNo", bindJson);
                break;
            case 17:
                String appLoginToken = uiHelper.getDataValue(
                        "/eusp-unify-terminal/app-user/login", "login_token");
                String jsonReq = RequestBuilder.buildTerminalOnly(ApiConstants.APP_ID, appLoginToken);
                succ = uiHelper.postEncrypted("https://ecard.school.example/tpi/",
                        "/eusp-terminal-management/syyysz/v2/getGrszsyyy", jsonReq);
                break;
            default:
                break;
        }
        return succ;
    }

    @Override
    public void onRequestSuccess(int requestCode) {
        switch (requestCode) {
            case 2:
                // Stores the gateway token before requests 15 and 17 start, in that order.
                String gatewayToken = uiHelper.getDataValue("/eusp-unify-terminal/app-user/login", "gateway_token");
                AppPrefs.getInstance().setToken(gatewayToken);
                uiHelper.startRequestThread(this, 15);
                uiHelper.startRequestThread(this, 17);
                break;
            case 15:
                // xykh is refreshed from the new user info before request 16 sends it.
                xykh = uiHelper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
                ServiceListPresenter serviceListPresenter =
                        new ServiceListPresenter(this);
                serviceListPresenter.addUser();
                serviceListPresenter.logEvent(ApiConstants.TERMINAL_CODE, ApiConstants.TERMINAL_NAME);
                // Push is bound only when it is enabled in prefs. Success of 16 sets the bind
                // flag; failure of 7, 8 or 16 clears it.
                if (AppPrefs.getInstance().isPushOpen()) {
                    PushManager.getInstance(StartPage.this).setAlias(requestSeq++, xykh);
                    uiHelper.startRequestThread(this, 16);
                }
                break;
            case 16:
                AppPrefs.getInstance().setBind(true);
                break;
        }
    }

    @Override
    public void onRequestFailure(int requestCode) {
        switch (requestCode) {
            case 2:
                // 自动登录失败，清除登录与自动登录状态
                uiHelper.setLoggedIn(false);
                uiHelper.setAutoLogin(false);
                String error = uiHelper.getMessage("/eusp-unify-terminal/app-user/login");
                if (!TextUtil.isEmpty(error)) {
                    ToastUtil.showToast(error);
                }
                startActivity(new Intent(this, AccountLogin.class));

                finish();
                break;
            case 7:
            case 8:
            case 16:
                AppPrefs.getInstance().setBind(false);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 未同意隐私协议时计时器尚未创建
        if (countDownTimer != null) {
            // Cancelled on every finish path, so onFinish cannot open Main after this activity has
            // gone.
            countDownTimer.cancel();
        }
    }

    private class SplashCountDown extends CountDownTimer {

        private SplashCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            goToMain();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down; for example, 1999 ms shows 1.
            String show = millisUntilFinished / 1000 + "";
            countText.setText(show);
        }
    }
}
