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

    private static Context appContext;

    /** Keeps the application context for the helpers below; a null context is ignored. */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Whether the item has a live quote to chart: it carries no error and a deal price other than
     * empty or zero.
     */
    public static boolean checkQuoteFlag(Context context, com.drateto.variable.object.STKItem item) {
        init(context);
        if (item == null || item.error != null) {
            return false;
        }
        String deal = item.deal;
        if (deal == null || deal.trim().length() == 0) {
            return false;
        }
        try {
            return Double.parseDouble(deal.trim()) != 0d;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A telegram body as sent: gzip bodies unpacked (see PropertyLoader.decode). */
    public static byte[] unpack(byte[] data) {
        return data == null ? new byte[0] : PropertyLoader.decode(data);
    }

    /**
     * Whether the item shows an estimated (trial matching) price: it carries the estimate field
     * "I_E3" among its extra fields.
     */
    public static boolean isEstimateItem(android.content.Context context, com.drateto.variable.object.STKItem item) {
        return item != null && item.extras != null && item.extras.getString("I_E3") != null;
    }
}
