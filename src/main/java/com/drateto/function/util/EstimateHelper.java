package com.drateto.function.util;

import android.content.Context;

/**
 * Estimate (trial matching) prices: a group listed in the configuration's "ESTIMATE_GROUPS"
 * (comma separated ids) shows its stocks' estimated prices.
 */
public final class EstimateHelper {

    private EstimateHelper() {
    }

    public static boolean isEstimate(Context context, String gid, String code) {
        if (gid == null || code == null) {
            return false;
        }
        String groups = com.drateto.variable.utility.PropertyLoader.loadConfig(context).getProperty("ESTIMATE_GROUPS", "");
        for (String g : groups.split(",")) {
            if (g.trim().equals(gid)) {
                return true;
            }
        }
        return false;
    }
}
