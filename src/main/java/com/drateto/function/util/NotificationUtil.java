package com.drateto.function.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Rules for pushed notification messages (FCM): whether one is shown, and opening the app with
 * one.
 */
public class NotificationUtil {
    /** Preferences file and key of the user's "receive notifications" switch (on by default). */
    public static final String PREFS = "notification_settings";
    public static final String KEY_ENABLED = "NotificationEnabled";

    /**
     * A message is shown when it has text and the user has not switched notifications off.
     */
    public static boolean isNotifiable(Context context, Bundle message) {
        if (message == null || TextUtils.isEmpty(message.getString("MESSAGE"))) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * Starts the intent's activity with the message as extras, as a new task (the caller may be
     * a service) and without stacking a second copy of a running activity.
     */
    public static void startActivityWith(Context context, Intent intent, Bundle message) {
        intent.putExtras(message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
