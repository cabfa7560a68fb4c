/*
 * Runs LoginHelper's request calls through startRequestThread as a screen would, against the
 * server the rule supplies. It checks which RequestCallback method each request reaches and what
 * the helper can read back afterwards. The type number selects the call in doRequest. run resets
 * the result and waits for a callback, so one Request can run several times in order, such as a
 * login followed by the profile read that needs its token.
 */
package app.common;

import android.app.Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.listener.RequestCallback;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperRequestTest {
    private static final String BASE = "https://ecard.campus.example/tpi/";
    private static final String LOGIN = "/eusp-unify-terminal/app-user/login";
    private static final String USER_INFO = "/eusp-unify-terminal/app-user/userInfo";

    @Rule
    public ServerRule rule = new ServerRule();

    private LoginHelper helper;

    /** Runs one request as a screen does and reports which callback it reached. */
    private class Request implements RequestCallback {
        final String name;
        final String password;
        /**
         * Stays null until onRequestSuccess or onRequestFailure writes "success N" or "failure N";
         * the waiting code polls it for a non-null value.
         */
        String result;

        Request(String name, String password) {
            this.name = name;
            this.password = password;
        }

        @Override
        public boolean doRequest(int type) {
            // Type 1 posts the login and 2 reads the profile; every other value, such as 3, falls
            // through to the legacy random-number call.
            switch (type) {
                case 1:
                    return helper.postJson(BASE, LOGIN, RequestBuilder.buildLogin(2, name, password));
                case 2:
                    // The token is whatever the last login left for the login path. With no login
                    // before it, as in userInfoWithoutLoginIsRefused, the profile request is still
                    // sent, so the server's refusal can be seen.
                    String token = helper.getDataValue(LOGIN, "login_token");
                    return helper.getEncrypted(BASE, USER_INFO, RequestBuilder.buildLoginTokenUnsigned(token));
                default:
                    return helper.postLegacy("GetRandomNumber", "{}");
            }
        }

        @Override
        public void onRequestSuccess(int type) {
            result = "success " + type;
        }

        @Override
        public void onRequestFailure(int type) {
            result = "failure " + type;
        }

        String run(int type) {
            // Clearing first keeps an answer from an earlier run from ending the wait at once.
            result = null;
            helper.startRequestThread(this, type);
            Ui.waitFor(() -> result != null);
            return result;
        }
    }

    @Before
    public void setUp() {
        helper = new LoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void loginThenUserInfoReadsTheProfile() {
        Request request = new Request("20230001", "Abc12345");
        assertEquals("success 1", request.run(1));
        assertFalse(helper.getDataValue(LOGIN, "login_token").isEmpty());
        assertEquals("success 2", request.run(2));
        assertEquals("张三", helper.getDataValue(USER_INFO, "xm"));
        assertEquals("20230001", helper.getDataValue(USER_INFO, "xykh"));
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() {
        assertEquals("failure 1", new Request("20230001", "wrong").run(1));
        assertEquals("用户名或密码错误", helper.getMessage(LOGIN));
        assertEquals("0", helper.getCode(LOGIN));
    }

    @Test
    public void userInfoWithoutLoginIsRefused() {
        assertEquals("failure 2", new Request("", "").run(2));
        // The refusal code is read from the static ErrorInfo.code rather than from the helper.
        assertEquals("100041", ErrorInfo.code);
    }

    @Test
    public void noAnswerHasNoCode() {
        // With no request made in this test, the code for the login path reads as an empty string,
        // not null.
        assertEquals("", helper.getCode(LOGIN));
    }

    @Test
    public void twoRequestsAtOnceEachReachTheirOwnCallback() {
        Request login = new Request("20230001", "Abc12345");
        Request random = new Request("", "");
        helper.startRequestThread(login, 1);
        // Both threads start before either is awaited, and each answer must land in its own
        // Request's result.
        helper.startRequestThread(random, 3);
        Ui.waitFor(() -> login.result != null && random.result != null);
        assertEquals("success 1", login.result);
        assertEquals("success 3", random.result);
    }

    @Test
    public void legacyRandomNumberIsReadBack() {
        assertEquals("success 3", new Request("", "").run(3));
        // The legacy answer is read back by method name and field: here six characters. The call
        // also leaves UserSession.cookie set.
        assertEquals(6, helper.getRemoteValue("GetRandomNumber", "Random").length());
        assertFalse(UserSession.cookie == null);
    }
}
