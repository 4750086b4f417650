package com.drateto.securities.phone.login;

/**
 * The trade login's callbacks: the result of a requested login (ITPLoginHelper.requestLogin) and
 * the steps it goes through (ITPLoginHelper.setStepListener).
 */
public final class TPLogin {

    private TPLogin() {
    }

    /** Receives the result of a login request. */
    public interface LoginCallback {
    }

    /** Follows the steps of a login. */
    public interface StepListener {
    }
}
