package com.lanmenix.easytong;

import standin.ServerRule;

/** Logs in as the app does (login, then userInfo), so the running screens find the card number. */
class RunningLogin {
    static final String CARD = "20230001";

    static void logIn() {
        ServerRule.login(CARD, "Abc12345");
    }
}
