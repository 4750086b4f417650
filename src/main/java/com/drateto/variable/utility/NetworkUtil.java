package com.drateto.variable.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The phone side of the app's contacts: dialling service numbers and time stamps for status lines.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * Height in pixels of the window's title bar: the space between the top of the visible frame
     * (below the status bar) and the top of the content view; 0 when there is none.
     */
    public static int getTitleBarHeight(android.app.Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        android.graphics.Rect frame = new android.graphics.Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        android.view.View content = activity.getWindow().findViewById(android.view.Window.ID_ANDROID_CONTENT);
        if (content == null) {
            return 0;
        }
        return Math.max(0, content.getTop() - frame.top);
    }

    /** The device can place phone calls (it has telephony). */
    public static boolean canDial(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Opens the dialler with the number filled in (the user places the call). Nothing happens for
     * an empty number.
     */
    public static void dial(Context context, String number) {
        if (number == null || number.trim().length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Same as dial. */
    public static void dialPhone(Context context, String number) {
        dial(context, number);
    }

    /** The current time in the given SimpleDateFormat pattern. */
    public static String formatCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** The current time in the given SimpleDateFormat pattern; same as formatCurrentTime. */
    public static String formatTime(String pattern) {
        return formatCurrentTime(pattern);
    }

    /** The current time in the given SimpleDateFormat pattern; same as formatCurrentTime. */
    public static String formatNow(String pattern) {
        return formatCurrentTime(pattern);
    }

    // ---------------------------------------------------------------- the device id of the login

    /** Reads the device's facts (DeviceInfo) for the login. */
    public static void init(Context context) {
        com.drateto.variable.object.DeviceInfo.init(context);
    }

    /** Makes sure the device has an id (DeviceInfo.imei): the system's, else the advertising id. */
    public static void initDeviceId(Context context) {
        if (com.drateto.variable.object.DeviceInfo.imei == null || com.drateto.variable.object.DeviceInfo.imei.length() == 0) {
            com.drateto.variable.object.DeviceInfo.init(context);
        }
        if (com.drateto.variable.object.DeviceInfo.imei == null || com.drateto.variable.object.DeviceInfo.imei.length() == 0) {
            fetchAdvertisingId(context);
        }
    }

    /**
     * The id of this installation for the account (Android Q and later have no readable hardware
     * id): the one kept under "<account>MyIMEI", else a new random id, kept there; it becomes
     * DeviceInfo.imei. Runs off the main thread (the login waits for it).
     */
    public static void fetchAdvertisingId(Context context) {
        String key = com.drateto.variable.object.GlobalConfig.account + "MyIMEI";
        String id = PreferenceStore.getValue(context, key);
        if (id == null || id.length() == 0) {
            id = java.util.UUID.randomUUID().toString();
            PreferenceStore.putValue(context, key, id);
        }
        com.drateto.variable.object.DeviceInfo.imei = id;
        com.drateto.variable.object.DeviceInfo.phoneImei = id;
    }
}
