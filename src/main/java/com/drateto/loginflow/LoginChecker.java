package com.drateto.loginflow;

/**
 * The paid-service (charge) check. The login flow sets the charge from the app's configuration
 * ("charge"); pages with paid content ask the user before they show it unless getLoginType() is
 * 0 (no charge) or 5 (paid). Until something sets it otherwise the answer is unpaid (1).
 */
public final class LoginChecker {

    private static volatile int charge = 1;

    private LoginChecker() {
    }

    public static void setCharge(int value) {
        charge = value;
    }

    /** The charge state: 0 free, 5 paid, anything else unpaid. */
    public static int getLoginType() {
        return charge;
    }
}
