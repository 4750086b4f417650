package com.drateto.loginflow;

/** The login state under the name some pages read it by (see LoginChecker). */
public final class LoginInfo {

    private LoginInfo() {
    }

    /** The login state that decides the optional inputs a page offers: the charge state. */
    public static int getKey() {
        return LoginChecker.getLoginConfig();
    }
}
