package com.lanmenix.easytong;

import app.common.LoginHelper;
import app.common.RequestBuilder;
import standin.ServerRule;

/**
 * Logs in against the stand-in server the way the login and home screens do: login (keeping the
 * gateway token), userInfo and a service ticket, each answer cached by LoginHelper.
 */
class WebSession {
    static final String BASE = "https://ecard.campus.example/tpi/";
    static final String LOGIN = "/eusp-unify-terminal/app-user/login";

    static void logIn(String name, String password) {
        LoginHelper helper = ServerRule.login(name, password);
        if (!helper.getEncrypted(BASE, "/eusp-unify-terminal/app-user/getSt",
                RequestBuilder.buildGetStParams(helper.getDataValue(LOGIN, "login_token"), "", ""))) {
            throw new AssertionError("getSt failed");
        }
    }
}
