package com.drateto.variable.object;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceInfo {

    /** The platform API level. */
    public static int sdkVersion = Build.VERSION.SDK_INT;

    /** The phone model (Build.MODEL). */
    public static String model = Build.MODEL == null ? "" : Build.MODEL;

    /**
     * The device id the trade login sends as IMEI. Apps cannot read the IMEI since Android 10, so
     * this is the app's own id for the device (Settings.Secure.ANDROID_ID), set by init.
     */
    public static String imei = "";

    private DeviceInfo() {
    }

    /** Reads the facts that need a Context. */
    public static void init(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        imei = id == null ? "" : id;
    }
}
