package com.lanmenix.easytong;

import android.app.Activity;

import org.robolectric.Robolectric;

import app.common.LoginHelper;
import app.common.RequestBuilder2;
import app.common.listener.RequestCallback;
import standin.Ui;

/** Logs in as the app does (login, then userInfo), so the running screens find the card number. */
class RunningLogin implements RequestCallback {
    static final String CARD = "20230001";
    private static final String BASE = "https://ecard.campus.example/tpi/";
    private static final String LOGIN = "/eusp-unify-terminal/app-user/login";
    private static final String USER_INFO = "/eusp-unify-terminal/app-user/userInfo";

    private final LoginHelper helper;
    private Boolean done;

    private RunningLogin(LoginHelper helper) {
        this.helper = helper;
    }

    static void logIn() {
        RunningLogin login = new RunningLogin(new LoginHelper(Robolectric.buildActivity(Activity.class).setup().get()));
        login.run(1);
        login.run(2);
    }

    private void run(int type) {
        done = null;
        helper.startRequestThread(this, type);
        Ui.waitFor(() -> done != null);
        if (!done) {
            throw new AssertionError("login step " + type + " failed");
        }
    }

    @Override
    public boolean doRequest(int type) {
        if (type == 1) {
            return helper.verifyCode(BASE, LOGIN, RequestBuilder2.buildLogin(2, CARD, "Abc12345"));
        }
        String token = helper.getDataValue(LOGIN, "login_token");
        return helper.checkAccountWithFlag(BASE, USER_INFO, RequestBuilder2.buildLoginTokenUnsigned(token));
    }

    @Override
    public void onRequestSuccess(int type) {
        done = true;
    }

    @Override
    public void onRequestFailure(int type) {
        done = false;
    }
}
