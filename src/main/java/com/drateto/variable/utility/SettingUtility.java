package com.drateto.variable.utility;

import android.content.Context;

import java.util.Properties;

/** The app's configuration (raw/config) under the name some pages use. */
public final class SettingUtility {

    private SettingUtility() {
    }

    public static Properties load(Context context) {
        return PropertyLoader.loadConfig(context);
    }
}
