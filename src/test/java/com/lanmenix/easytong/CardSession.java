package com.lanmenix.easytong;

import android.app.Activity;

import app.common.AppPrefs;
import app.common.HttpSession;
import app.common.LoginHelper;
import app.common.RequestBuilder2;

import static org.junit.Assert.assertTrue;

/**
 * Puts a signed-in card holder in place as the app does: the gateway login, then the legacy
 * answers that the pay screens read from the cache.
 */
final class CardSession {
    private static final String BASE = "https://ecard.campus.example/tpi/";
    private static final String LOGIN = "/eusp-unify-terminal/app-user/login";

    private CardSession() {
    }

    static void logIn(Activity activity, String name, String password) {
        LoginHelper helper = new LoginHelper(activity);
        assertTrue(helper.verifyCode(BASE, LOGIN, RequestBuilder2.buildLogin(2, name, password)));
        AppPrefs.getInstance().setToken(helper.getDataValue(LOGIN, "gateway_token"));
        helper.setLoggedIn(true);
        helper.saveAccount(name, password);
    }

    /** One legacy request; its answer kept in the request cache and, with alsoDefault, in the default preferences. */
    static void fetch(Activity activity, String api, String body, boolean alsoDefault) {
        assertTrue(api, new HttpSession(activity, api).requestDecrypted(body));
        if (alsoDefault) {
            assertTrue(api, new HttpSession(activity, api).request(body, false));
        }
    }
}
