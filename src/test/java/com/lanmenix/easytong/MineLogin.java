package com.lanmenix.easytong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.common.AppPrefs;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.push.PushManager;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test steps shared by the Mine tests: a login as AccountLogin makes it, and screen moves. */
class MineLogin {
    static final String BASE = "https://ecard.campus.example/tpi/";
    static final String LOGIN = "/eusp-unify-terminal/app-user/login";
    static final String USER_INFO = "/eusp-unify-terminal/app-user/userInfo";

    /**
     * Logs in as AccountLogin does (login, gateway token kept, userInfo, push binding, account and
     * flags saved); true when the server took the password.
     */
    static boolean logIn(String name, String password) {
        LoginHelper helper = new LoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
        if (!helper.postJson(BASE, LOGIN, RequestBuilder.buildLogin(2, name, password))) {
            return false;
        }
        AppPrefs.getInstance().setToken(helper.getDataValue(LOGIN, "gateway_token"));
        helper.getEncrypted(BASE, USER_INFO,
                RequestBuilder.buildLoginTokenUnsigned(helper.getDataValue(LOGIN, "login_token")));
        helper.postJson(BASE, "/eusp-terminal-message/message-terminal-campusno/bindTerminalCampusNo",
                RequestBuilder.buildCampusRegistrationJson(helper.getDataValue(USER_INFO, "xykh"),
                        PushManager.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId(), 5));
        helper.saveAccount(name, password);
        helper.setAutoLogin(true);
        helper.setLoggedIn(true);
        return true;
    }

    /** The screen that the activity started last, set up from the intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts another one, and opens that. */
    static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        Ui.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return open(expected, started[0]);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static boolean loggedIn(Context context) {
        return context.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE).getBoolean("IsLogin", false);
    }
}
