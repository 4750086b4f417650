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
    /** imei and model under the names the stock order page reads (set with them in init). */
    public static String phoneImei = "";
    public static String phoneModel = model;

    /** The device's hardware id the servers know it by: the same app id as imei, set by init. */
    public static String hardwareId = "";

    /** The id the message service knows the device by: the same app id as imei, set by init. */
    public static String uniqueId = "";

    /** The device id the branch map sends: the same app id as imei, set by init. */
    public static String deviceId = "";

    /** The kind of phone radio: "GSM", "CDMA", "SIP" or "NONE" (no telephony), set by init. */
    public static String phoneType = "NONE";
    /** The device type the trade server is told (the platform). */
    public static String deviceType = "ANDROID";
    /** The platform version the trade server is told. */
    public static String deviceVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;

    private DeviceInfo() {
    }

    /** Reads the facts that need a Context. */
    public static void init(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        imei = id == null ? "" : id;
        phoneImei = imei;
        hardwareId = imei;
        uniqueId = imei;
        deviceId = imei;
        phoneType = readPhoneType(context);
        readStatus(context);
    }

    private static String readPhoneType(Context context) {
        android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "NONE";
        }
        switch (tm.getPhoneType()) {
            case android.telephony.TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case android.telephony.TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case android.telephony.TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return "NONE";
        }
    }

    // ---------------------------------------------------------------- the phone status page

    /** Phone model. */
    public static String phoneStatusItem1 = model;
    /** Manufacturer. */
    public static String phoneStatusItem2 = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    /** Android version. */
    public static String phoneStatusItem3 = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    /** API level. */
    public static String phoneStatusItem4 = String.valueOf(Build.VERSION.SDK_INT);
    /** The app's id for the device. */
    public static String phoneStatusItem5 = "";
    /** Screen size in pixels, "width x height". */
    public static String phoneStatusItem6 = "";
    /** Screen density (dpi). */
    public static String phoneStatusItem7 = "";
    /** The app's version code; 0 when unknown. */
    public static int phoneStatusItem8 = 0;
    /** The app's version name. */
    public static String phoneStatusItem9 = "";
    /** The app's package. */
    public static String phoneStatusItem10 = "";
    /** Language of the device. */
    public static String phoneStatusItem11 = "";
    /** Time zone of the device. */
    public static String phoneStatusItem12 = "";
    /** Network operator name. */
    public static String phoneStatusItem13 = "";
    /** Memory the app may still use, in KB. */
    public static String phoneStatusItem19 = "";

    /** Fills the phone status facts that need a Context. */
    public static void readStatus(Context context) {
        phoneStatusItem5 = imei;
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        phoneStatusItem6 = dm.widthPixels + "x" + dm.heightPixels;
        phoneStatusItem7 = String.valueOf(dm.densityDpi);
        phoneStatusItem10 = context.getPackageName();
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            phoneStatusItem8 = info.versionCode;
            phoneStatusItem9 = info.versionName == null ? "" : info.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            phoneStatusItem8 = 0;
            phoneStatusItem9 = "";
        }
        java.util.Locale locale = java.util.Locale.getDefault();
        phoneStatusItem11 = locale.toString();
        phoneStatusItem12 = java.util.TimeZone.getDefault().getID();
        android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStatusItem13 = tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
        Runtime rt = Runtime.getRuntime();
        phoneStatusItem19 = String.valueOf((rt.maxMemory() - rt.totalMemory() + rt.freeMemory()) / 1024);
    }

    /** The OS the login flow reports. */
    public static String osName = "Android";
    public static String osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    public static String osBuild = Build.DISPLAY == null ? "" : Build.DISPLAY;
    /** The server's time (ms since 1970) the login's server data gave; 0 before. */
    public static long serverTime;
}
