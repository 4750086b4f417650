package com.drateto.variable.utility;

import android.content.Context;

/**
 * Reads one value of the app's configuration (res/raw/config, "key=value" lines).
 */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    /** The configured value of key, trimmed, or null when the configuration has no such key. */
    public static String getValue(Context context, String key) {
        String value = PropertyLoader.loadConfig(context).getProperty(key);
        return value == null ? null : value.trim();
    }
}
