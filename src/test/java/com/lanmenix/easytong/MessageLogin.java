package com.lanmenix.easytong;

import android.app.Activity;

import org.robolectric.Robolectric;

import app.common.AppPrefs;
import app.common.LoginHelper;
import app.common.RequestBuilder2;

import static org.junit.Assert.assertTrue;

/** Logs an account in against the stand-in server the way the login screen does. */
public class MessageLogin {
    private static final String BASE = "https://ecard.campus.example/tpi/";
    private static final String LOGIN = "/eusp-unify-terminal/app-user/login";

    public static void login(String name, String password) {
        LoginHelper helper = new LoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(helper.verifyCode(BASE, LOGIN, RequestBuilder2.buildLogin(2, name, password)));
        AppPrefs.getInstance().setToken(helper.getDataValue(LOGIN, "gateway_token"));
        String token = helper.getDataValue(LOGIN, "login_token");
        assertTrue(helper.checkAccountWithFlag(BASE, "/eusp-unify-terminal/app-user/userInfo",
                RequestBuilder2.buildLoginTokenUnsigned(token)));
    }
}
