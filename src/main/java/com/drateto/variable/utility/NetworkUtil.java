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
}
