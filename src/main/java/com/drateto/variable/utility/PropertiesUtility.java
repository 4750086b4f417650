package com.drateto.variable.utility;

import android.content.Context;

import java.util.Properties;

/**
 * The app's key=value resources under the names some pages use: the configuration and the
 * display texts, as read and shared by PropertyLoader.
 */
public final class PropertiesUtility {

    private PropertiesUtility() {
    }

    /** The configuration (raw/config). */
    public static Properties getConfigProperties(Context context) {
        return PropertyLoader.loadConfig(context);
    }

    /** The display texts (raw/message). */
    public static Properties getTextProperties(Context context) {
        return PropertyLoader.loadMessages(context);
    }

    /** The display texts, which hold the names of the channels. */
    public static Properties loadProperties(Context context) {
        return PropertyLoader.loadMessages(context);
    }
}
