package com.lanmenix.easytong;

import android.app.Activity;

import org.robolectric.Robolectric;

import app.common.AppPrefs;
import app.common.LoginHelper;
import app.common.RequestBuilder2;
import app.common.listener.RequestCallback;
import standin.Ui;

/**
 * Logs in against the stand-in server the way the login and home screens do: login (keeping the
 * gateway token), userInfo and a service ticket, each answer cached by LoginHelper.
 */
class WebSession implements RequestCallback {
    static final String BASE = "https://ecard.campus.example/tpi/";
    static final String LOGIN = "/eusp-unify-terminal/app-user/login";

    private final LoginHelper helper = new LoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
    private final String name;
    private final String password;
    private Boolean done;

    private WebSession(String name, String password) {
        this.name = name;
        this.password = password;
    }

    static void logIn(String name, String password) {
        WebSession session = new WebSession(name, password);
        for (int step = 1; step <= 3; step++) {
            session.done = null;
            session.helper.startRequestThread(session, step);
            Ui.waitFor(() -> session.done != null);
            if (!session.done) {
                throw new AssertionError("request " + step + " failed");
            }
        }
        AppPrefs.getInstance().setToken(session.helper.getDataValue(LOGIN, "gateway_token"));
    }

    @Override
    public boolean doRequest(int step) {
        String token = helper.getDataValue(LOGIN, "login_token");
        switch (step) {
            case 1:
                return helper.verifyCode(BASE, LOGIN, RequestBuilder2.buildLogin(2, name, password));
            case 2:
                return helper.checkAccountWithFlag(BASE, "/eusp-unify-terminal/app-user/userInfo",
                        RequestBuilder2.buildLoginTokenUnsigned(token));
            default:
                return helper.checkAccountWithFlag(BASE, "/eusp-unify-terminal/app-user/getSt",
                        RequestBuilder2.buildGetStParams(token, "", ""));
        }
    }

    @Override
    public void onRequestSuccess(int step) {
        done = true;
    }

    @Override
    public void onRequestFailure(int step) {
        done = false;
    }
}
