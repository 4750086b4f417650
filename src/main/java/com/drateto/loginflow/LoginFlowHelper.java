package com.drateto.loginflow;

import android.content.Context;

/**
 * Steps of the login flow that pages outside it take.
 */
public final class LoginFlowHelper {

    private LoginFlowHelper() {
    }

    /**
     * Keeps the mobile number the server has just authorized for this device, replacing an earlier
     * one; the authorize code records the server type (GlobalConfig.serverType) that authorized it.
     */
    public static void savePhoneNumber(Context context, String number, String serverType) {
        LoginHelper.saveMobileAuthorize(context, number, "AUTHORIZED:" + (serverType == null ? "" : serverType));
    }
}
