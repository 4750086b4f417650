package com.drateto.variable.utility;

import android.content.Context;

import java.util.Properties;

/** Configuration, texts and server answers under the name some pages use (see PropertyLoader). */
public final class CommonUtility {

    private CommonUtility() {
    }

    public static Properties getMessageProperties(Context context) {
        return PropertyLoader.loadMessages(context);
    }

    public static Properties getConfigProperties(Context context) {
        return PropertyLoader.loadConfig(context);
    }

    /** A server's answer as text (UTF-8); null gives "". */
    public static String readString(byte[] data) {
        return PropertyLoader.bytesToString(data);
    }

    /** Same as readString. */
    public static String bytesToString(byte[] data) {
        return PropertyLoader.bytesToString(data);
    }

    /** Whether speech input is offered (see PropertyLoader.isSpeechInputEnabled). */
    public static boolean isSpeechInputEnabled(Context context, int loginState) {
        return PropertyLoader.isSpeechInputEnabled(context, loginState);
    }
}
