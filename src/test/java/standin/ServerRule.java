package standin;

import android.app.Activity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import app.common.AppPrefs;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ResultNotifier;

/**
 * Starts the stand-in server on a free loopback port for one test and points the app's server
 * setting at it.
 */
public class ServerRule extends ExternalResource {
    private static final String BASE = "https://ecard.campus.example/tpi/";
    private static final String LOGIN = "/eusp-unify-terminal/app-user/login";

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        AppPrefs.getInstance().setServerAddress(server.address());
    }

    /**
     * Lets the app's request threads still talking to the server end first, so that none toasts a
     * lost connection into the next test. Also drops the screens left observing ResultNotifier,
     * which outlives the test's application.
     */
    @Override
    protected void after() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("app.common.LoginHelper$RequestThread")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        server.stop();
        ResultNotifier.getInstance().deleteObservers();
    }

    /**
     * Logs in as the login screen does (login, then userInfo), leaving the answers, the gateway
     * token, the saved account and the logged-in flag where the app keeps them.
     */
    public static LoginHelper login(String name, String password) {
        LoginHelper helper = new LoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
        if (!helper.postJson(BASE, LOGIN, RequestBuilder.buildLogin(2, name, password))) {
            throw new AssertionError("login failed: " + helper.getMessage(LOGIN));
        }
        AppPrefs.getInstance().setToken(helper.getDataValue(LOGIN, "gateway_token"));
        if (!helper.getEncrypted(BASE, "/eusp-unify-terminal/app-user/userInfo",
                RequestBuilder.buildLoginTokenUnsigned(helper.getDataValue(LOGIN, "login_token")))) {
            throw new AssertionError("userInfo failed");
        }
        helper.saveAccount(name, password);
        helper.setLoggedIn(true);
        return helper;
    }
}
