package com.drateto.variable.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages to the user as toasts. A null or empty message shows nothing. Calls from other
 * threads are passed to the main thread.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    /** An error message; same as show (the report page). */
    public static void showError(Context context, String message) {
        show(context, message);
    }

    public static void show(Context context, String message) {
        if (context == null || message == null || message.length() == 0) {
            return;
        }
        final Context appContext = context;
        final String text = message;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showMessage(Context context, String message) {
        show(context, message);
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    /** A short toast of the message (empty for null), for the caller to show. */
    public static Toast makeToast(Context context, String message) {
        return Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT);
    }

    /** Same as makeToast. */
    public static Toast makeText(Context context, String message) {
        return makeToast(context, message);
    }

    /** Same as makeToast. */
    public static Toast make(Context context, String message) {
        return makeToast(context, message);
    }

    /** A toast of the message for the given duration (Toast.LENGTH_SHORT / LENGTH_LONG). */
    public static Toast makeText(Context context, String message, int duration) {
        return Toast.makeText(context, message == null ? "" : message, duration);
    }
}
