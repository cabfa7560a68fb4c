package session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

import app.common.AppContext;
import app.common.DataFetcher;
import app.common.ErrorInfo;
import app.common.HttpSession;
import app.common.RequestBuilder;
import app.common.TextUtil;

/**
 * Watches the login session while the main screen is open: every minute it asks the gateway for
 * the user's profile with the login token, and when the gateway answers that the login is no
 * longer valid (100041: the password was changed or the account was logged out elsewhere) it
 * tells its observers 1, on the main thread. The screen that creates it observes it.
 */
public class SessionMonitor extends Observable implements Runnable {
    private static final long INTERVAL = 60 * 1000;
    private static final String LOGIN = "/eusp-unify-terminal/app-user/login";
    private static final String USER_INFO = "/eusp-unify-terminal/app-user/userInfo";
    private static SessionMonitor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized SessionMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new SessionMonitor();
        }
        if (context instanceof Observer) {
            instance.addObserver((Observer) context);
        }
        return instance;
    }

    public void start() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(this);
        deleteObservers();
    }

    @Override
    public void run() {
        final Context context = AppContext.getContext();
        final String loginToken = new DataFetcher(context, LOGIN, true).getValue("login_token");
        if (!TextUtil.isEmpty(loginToken)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpSession session = new HttpSession(context, "https://ecard.campus.example/tpi/", USER_INFO,
                            RequestBuilder.buildLoginTokenUnsigned(loginToken), true);
                    if (!session.requestJsonResult("") && "100041".equals(ErrorInfo.code)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setChanged();
                                notifyObservers(1);
                            }
                        });
                    }
                }
            }).start();
        }
        handler.postDelayed(this, INTERVAL);
    }
}
