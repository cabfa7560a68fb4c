/*
 * Turns a tap on a service row into a logged page launch, fetching a ticket first when the row
 * asks for one, and also sends profile, card-lookup and screen-use requests. Each public entry
 * stores what its request needs (the selected row, or the event code and name) in fields, then
 * hands a request-type constant to LoginHelper.startRequestThread. doRequest reads those fields
 * back on the worker thread to build the request, and onRequestSuccess and onRequestFailure react
 * by type. The fields hold only the latest selection and event.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.lanmenix.easytong.AllItem;
import com.lanmenix.easytong.H5Activity;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.listener.RequestCallback;

/**
 * Opens the service that a grid or list row names: its page in H5Activity, after a service ticket
 * (getSt) when the service needs one; and logs the use of services and screens on the gateway.
 */
public class ServiceListPresenter implements AdapterView.OnItemClickListener, RequestCallback {
    private static final String BASE = "https://ecard.campus.example/tpi/";
    /**
     * Paths joined to BASE by the helper; LOGIN and USER_INFO are only used as keys for answers
     * cached by the helper and read through getDataValue, not as requests sent here.
     */
    private static final String LOGIN = "/eusp-unify-terminal/app-user/login";
    private static final String USER_INFO = "/eusp-unify-terminal/app-user/userInfo";
    private static final String GET_ST = "/eusp-unify-terminal/app-user/getSt";
    private static final String ADD_USER = "/eusp-terminal-common-management/api/addUserInfo";
    private static final String EVENT_LOG = "/eusp-terminal-common-management/api/addEventLog";
    private static final String SERVICE_LOG = "/eusp-terminal-common-management/api/addServiceAccessLog";

    /**
     * Request types passed to startRequestThread and back into doRequest and the callbacks;
     * SERVICE is served by doRequest's default branch, so any other value also sends a
     * service-access log.
     */
    private static final int TICKET = 1;
    private static final int USER = 2;
    private static final int EVENT = 3;
    private static final int SERVICE = 4;
    private static final int CARD = 5;

    private final Activity activity;
    private final ArrayList<HashMap<String, String>> services;
    private final LoginHelper helper;
    /**
     * The row last chosen by onServiceSelected; openPage, field and the TICKET and SERVICE
     * requests read it, so they need a selection first.
     */
    private HashMap<String, String> selected;
    /**
     * Set by logEvent just before its EVENT request, which reads them on the worker thread.
     */
    private String eventCode;
    private String eventName;

    public ServiceListPresenter(Activity activity) {
        // With an empty list onServiceSelected has no row to fetch, so this form only serves
        // addUser and logEvent.
        this(activity, new ArrayList<HashMap<String, String>>());
    }

    public ServiceListPresenter(Activity activity, ArrayList<HashMap<String, String>> services) {
        this.activity = activity;
        this.services = services;
        this.helper = new LoginHelper(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onServiceSelected(position);
    }

    /**
     * Logs the use of the service in the row, then opens it (with a ticket when it needs one). The
     * home grid's "more" tile (id "-1000") opens all services instead.
     */
    public void onServiceSelected(int position) {
        selected = services.get(position);
        if ("-1000".equals(selected.get("service_info_id"))) {
            activity.startActivity(new Intent(activity, AllItem.class));
            return;
        }
        // The access log is sent for every opened service, ticketed or not, alongside any ticket
        // request; the "more" tile returns before it and is not logged.
        helper.startRequestThread(this, SERVICE);
        // Only the exact text "1" asks for a ticket; a missing or other value opens the page at
        // once. Example: "1" starts TICKET and the page opens later in onRequestSuccess, while "0"
        // opens it now.
        if ("1".equals(selected.get("need_cas_st"))) {
            helper.startRequestThread(this, TICKET);
        } else {
            openPage();
        }
    }

    /** Sends the logged-in user's profile to the gateway and fetches the card holder's info. */
    public void addUser() {
        helper.startRequestThread(this, USER);
        helper.startRequestThread(this, CARD);
    }

    /** Logs the use of a screen under its event code and name. */
    public void logEvent(String code, String name) {
        eventCode = code;
        eventName = name;
        helper.startRequestThread(this, EVENT);
    }

    private void openPage() {
        // The extras are copied from the selected row as they are, so absent keys become null
        // extras.
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra("url", selected.get("service_url"));
        intent.putExtra("need_cas_st", selected.get("need_cas_st"));
        intent.putExtra("service_info_id", selected.get("service_info_id"));
        intent.putExtra("service_name", selected.get("service_name"));
        activity.startActivity(intent);
    }

    /** A field of the selected service, "" when it has none. */
    private String field(String key) {
        String value = selected.get(key);
        return value == null ? "" : value;
    }

    private String user(String key) {
        return helper.getDataValue(USER_INFO, key);
    }

    @Override
    public boolean doRequest(int type) {
        String loginToken = helper.getDataValue(LOGIN, "login_token");
        // Read fresh for each request; String.valueOf turns a null ID into the text "null".
        String udid = String.valueOf(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        String system = "Android " + Build.VERSION.RELEASE;
        // Each branch returns the helper's outcome, which decides whether onRequestSuccess or
        // onRequestFailure runs.
        switch (type) {
            case TICKET:
                return helper.getEncrypted(BASE, GET_ST, RequestBuilder.buildGetStParams(loginToken,
                        field("service_info_id"), field("service_url")));
            case USER:
                return helper.postJson(BASE, ADD_USER, RequestBuilder.buildUserParams(user("xykh"), user("dzxx"),
                        user("yddh"), user("xm"), user("rylb")));
            case CARD:
                // CARD goes to the legacy API by method name, keyed by the card number alone.
                return helper.postLegacy("GetAccInfoByPercode", RequestBuilder.buildPersonQuery(user("xykh")));
            case EVENT:
                return helper.postJson(BASE, EVENT_LOG, RequestBuilder.eventLogJson(appVersion(), user("xykh"),
                        user("dzxx"), eventCode, eventName, "", user("yddh"), ApiConstants.TERMINAL_TYPE,
                        Build.MODEL, system, udid, user("xm"), user("rylb"), user("rylb")));
            default:
                return helper.postEncrypted(BASE, SERVICE_LOG, RequestBuilder.serviceAccessParams(appVersion(),
                        user("xykh"), "", field("service_info_id"), ApiConstants.TERMINAL_TYPE, Build.MODEL,
                        system, udid, loginToken));
        }
    }

    private String appVersion() {
        try {
            String name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            // A failed lookup or missing version name sends an empty version rather than failing
            // the request.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onRequestSuccess(int type) {
        // Only TICKET and CARD have follow-up work; successes of USER, EVENT and SERVICE are
        // ignored.
        if (type == TICKET) {
            openPage();
        } else if (type == CARD) {
            // Its readers take it from the request cache, and ScanTransfer from the default preferences.
            helper.savePreference("GetAccInfoByPercode", new UserSession(activity, "GetAccInfoByPercode").getSavedValue());
        }
    }

    @Override
    public void onRequestFailure(int type) {
        // Only a failed ticket is shown, with the gateway's message for getSt, and the page then
        // never opens; other failures are silent.
        if (type == TICKET) {
            ToastUtil.showToast(helper.getMessage(GET_ST));
        }
    }
}
