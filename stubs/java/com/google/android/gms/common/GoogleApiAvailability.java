// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Play services base). The Play
// services this build uses (maps) are the stand-ins under com.google.android.gms, which are always
// present, so a check answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context == null ? SERVICE_MISSING : SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == SERVICE_DISABLED || errorCode == SERVICE_INVALID;
    }

    /**
     * The requestCode is not used and OK only closes the dialog; the real dialog sends the user to
     * the Play Store or to system settings to resolve the error.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        String message;
        switch (errorCode) {
            case SERVICE_VERSION_UPDATE_REQUIRED:
                message = "Google Play services must be updated.";
                break;
            case SERVICE_DISABLED:
                message = "Google Play services is disabled.";
                break;
            case SERVICE_INVALID:
                message = "Google Play services is not valid.";
                break;
            default:
                message = "Google Play services is missing.";
                break;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
