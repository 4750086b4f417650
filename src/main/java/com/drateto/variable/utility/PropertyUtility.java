package com.drateto.variable.utility;

import android.content.Context;

import java.util.Properties;

/** The app's texts (raw/message) and settings (raw/config) under the names some pages use. */
public final class PropertyUtility {

    private PropertyUtility() {
    }

    public static Properties getMessageProperties(Context context) {
        return PropertyLoader.getMessageProperties(context);
    }

    public static Properties getConfigProperties(Context context) {
        return PropertyLoader.getConfigProperties(context);
    }
}
