package com.lanmenix.easytong;

import android.app.Activity;

import app.common.HttpSession;

import static org.junit.Assert.assertTrue;

/**
 * Fetches the legacy answers that the pay and transfer screens read from the cache, as the screen
 * that opens them would leave them.
 */
final class CardSession {
    private CardSession() {
    }

    /** One legacy request; its answer kept in the request cache and, with alsoDefault, in the default preferences. */
    static void fetch(Activity activity, String api, String body, boolean alsoDefault) {
        assertTrue(api, new HttpSession(activity, api).requestToSession(body));
        if (alsoDefault) {
            assertTrue(api, new HttpSession(activity, api).request(body, false));
        }
    }
}
