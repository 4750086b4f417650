package com.drateto.variable.object.trade;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The trade side's information that the quote pages use (TradeManager.TradeInfoDialog): small
 * flags and records the trade screens keep on the device (e.g. "IsReadTradeRiskAgreement"),
 * stored as bytes in the app's preferences.
 */
public class TradeInfoAdapter {

    private static final String PREFS = "trade_info";

    /** Stores data under key; null removes the key. */
    public void writeData(Context context, String key, byte[] data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (data == null) {
            editor.remove(key);
        } else {
            editor.putString(key, Base64.encodeToString(data, Base64.NO_WRAP));
        }
        editor.apply();
    }

    /** The bytes writeData stored under key, null when there are none. */
    public byte[] readData(Context context, String key) {
        String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    /**
     * Shows the trade side's information of a code (kind 1: the real-time chart's info button) in
     * a dialog: what the trade side stored for the code under "info_<kind>_<code>", or that
     * nothing is stored.
     */
    /** show under the screen detail's name. */
    public void open(android.app.Activity activity, int kind, String code) {
        show(activity, kind, code);
    }

    /** Replacements the trade side names for texts sent to it (e.g. a group's data), by the text. */
    private final java.util.Map<String, String> replacements = new java.util.HashMap<String, String>();

    public synchronized void setReplacement(String text, String replacement) {
        replacements.put(text, replacement);
    }

    /** The replacement the trade side set for text, null when none. */
    public synchronized String lookup(String text) {
        return replacements.get(text);
    }

    public void show(android.app.Activity activity, int kind, String code) {
        byte[] data = readData(activity, "info_" + kind + "_" + code);
        String text = data == null || data.length == 0 ? code : new String(data, java.nio.charset.StandardCharsets.UTF_8);
        new android.app.AlertDialog.Builder(activity).setTitle(code).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The replacement the trade side set for text (lookup), null when none. */
    public String convert(String text) {
        return lookup(text);
    }

    /** convert under the viewpager list's name. */
    public String convertGroupName(String text) {
        return convert(text);
    }
}
