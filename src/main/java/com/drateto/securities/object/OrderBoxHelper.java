package com.drateto.securities.object;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The order box settings (下單匣) of a broker as the user saved them in OrderBoxDialog: whether
 * orders go to the box before they are sent, and the quantity a new order starts with.
 */
public class OrderBoxHelper {

    public static final String PREFS = "order_box";

    private final boolean enabled;
    private final int defaultQuantity;

    public OrderBoxHelper(Context context, String brokerId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String prefix = brokerId == null ? "" : brokerId;
        enabled = prefs.getBoolean(prefix + "_ENABLED", false);
        defaultQuantity = prefs.getInt(prefix + "_QTY", 1);
    }

    /** Saves the settings of brokerId. */
    public static void save(Context context, String brokerId, boolean enabled, int defaultQuantity) {
        String prefix = brokerId == null ? "" : brokerId;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(prefix + "_ENABLED", enabled)
                .putInt(prefix + "_QTY", defaultQuantity)
                .apply();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDefaultQuantity() {
        return defaultQuantity;
    }
}
