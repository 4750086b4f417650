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
}
