package com.drateto.securities.phone.login;

/**
 * Receives the result of a trade login that a login dialog or task ran.
 */
public interface LoginResultListener {

    /** The login dialog has closed, signed in or cancelled: the page that opened it takes up again. */
    void handleBack();
}
