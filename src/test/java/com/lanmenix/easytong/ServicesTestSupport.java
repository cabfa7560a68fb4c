package com.lanmenix.easytong;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.ApiConstants;
import app.common.LoginHelper;
import app.common.RequestBuilder;

import standin.ServerRule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the services screens find in place when a user reaches them: a login as AccountLogin
 * makes it, and the answers Main and HomeFragment keep (the catalogue, the home grid, the
 * recommended services). Plus finding and clicking what the user sees.
 */
class ServicesTestSupport {
    static final String BASE = "https://ecard.campus.example/tpi/";
    static final String LOGIN = "/eusp-unify-terminal/app-user/login";

    /** Logs in and loads what the app loads before its service screens open. */
    static void signIn(String name, String password) {
        LoginHelper helper = ServerRule.login(name, password);
        loadServices(helper, helper.getDataValue(LOGIN, "login_token"));
    }

    /** HomeFragment's requests for the home grid and the catalogue, and Main's for the recommended services. */
    static void loadServices(LoginHelper helper, String token) {
        assertTrue(helper.postEncrypted(BASE, "/eusp-terminal-management/syyysz/v2/getGrszsyyy",
                RequestBuilder.buildTerminalToken("1", token)));
        assertTrue(helper.postEncrypted(BASE, "/eusp-terminal-management/api/v2/getServiceInfoDetailByTerminalRole",
                RequestBuilder.buildTerminalSession(ApiConstants.TERMINAL_TYPE, token)));
        assertTrue(helper.postEncrypted(BASE, "/eusp-terminal-management/api/getRecommendService",
                RequestBuilder.buildRecommendRequest("1")));
    }

    /** Lets pending frames and posts run, so lists lay out their rows. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the TextViews shown under root, in layout order. */
    static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    /** The shown TextView under root with this text. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text, or the nearest ancestor of it that listens for clicks. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the row of an AdapterView (a GridView or ListView) that shows the text. */
    static void clickItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    /** The view of the given id in the row (the nearest ancestor holding it) that shows the text. */
    static View inRow(View root, String text, int id) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(root));
        }
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }
}
