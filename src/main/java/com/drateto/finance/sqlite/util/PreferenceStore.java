package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its default SharedPreferences. load() opens them; every put is
 * applied at once.
 */
public class PreferenceStore {

    private final Context context;
    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public void load() {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            load();
        }
        return prefs;
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    /**
     * A flag that the static string setters wrote under the same key ("true" / "false", as the
     * settings page mirrors its switches) reads as that boolean. Throws ClassCastException when
     * the key holds anything else that is not a boolean.
     */
    public boolean getBoolean(String key, boolean defValue) {
        Object value = prefs().getAll().get(key);
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.parseBoolean((String) value);
        }
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Same as load(). */
    public void open() {
        load();
    }

    /** Removes every value kept in the named preferences file (a page's own store). */
    public void delete(String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** open(name) under the name the stock detail frame uses. */
    public void openFile(String name) {
        open(name);
    }

    /** Opens the named preferences file (a page's own store) instead of the app's default one. */
    public void open(String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Opens the named preferences file with the given mode (Context.MODE_PRIVATE). */
    public void open(String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    /** Opens (creating when new) the named preferences file; same as open(name, mode). */
    public void ensureExists(String name, int mode) {
        open(name, mode);
    }

    /** Removes every value of the open preferences. */
    public void clear() {
        prefs().edit().clear().apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** getString under the name the setting pages use. */
    public String getValue(String key, String defValue) {
        return getString(key, defValue);
    }

    /** putString under the name the setting pages use. */
    public void setValue(String key, String value) {
        putString(key, value);
    }

    /** The stored text of key, or null when none is stored (the news pages' font size). */
    public static String get(Context context, String key) {
        return new PreferenceStore(context).getString(key, null);
    }

    /** getString under the name the forum pages use. */
    public String get(String key, String defValue) {
        return getString(key, defValue);
    }

    /** putString under the name the forum register page uses. */
    public void putValue(String key, String value) {
        putString(key, value);
    }

    /** putString under the name some pages use. */
    public void put(String key, String value) {
        putString(key, value);
    }

    /** putBoolean under the name some pages use. */
    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** putString written at once (commit) rather than in the background. */
    public boolean commitString(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    // ---------------------------------------------------------------- static string settings

    private static SharedPreferences prefsOf(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The string setting stored under key, or null when there is none. */
    public static String getString(Context context, String key) {
        return prefsOf(context).getString(key, null);
    }

    /** Same as getString(context, key). */
    public static String read(Context context, String key) {
        return getString(context, key);
    }

    /** Same as getString(context, key). */
    public static String load(Context context, String key) {
        return getString(context, key);
    }

    /** Same as getString(context, key). */
    public static String getValue(Context context, String key) {
        return getString(context, key);
    }

    public static void putString(Context context, String key, String value) {
        prefsOf(context).edit().putString(key, value).apply();
    }

    /** Same as putString(context, key, value). */
    public static void write(Context context, String key, String value) {
        putString(context, key, value);
    }

    /** Same as putString(context, key, value). */
    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    /** Same as putString(context, key, value). */
    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    /** Same as putString(context, key, value). */
    public static void setValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void remove(Context context, String key) {
        prefsOf(context).edit().remove(key).apply();
    }

    /** Same as contains. */
    public boolean hasKey(String key) {
        return contains(key);
    }

    /** putString written at once; false when it could not be written. */
    public boolean saveString(String key, String value) {
        return commitString(key, value);
    }

    /**
     * Whether the key holds a set flag: true for a stored true or a non-empty string (e.g. the
     * "qac" address the login stores), false when it is missing.
     */
    public boolean getBoolean(String key) {
        Object value = prefs().getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String && ((String) value).length() > 0;
    }


    /** The settings group of the signed-in account and server (e.g. "GID_<account>_<server>"). */
    private static String groupId = "";

    /** Makes groupId the current settings group and keeps it in the app's settings. */
    public static void setGroupId(Context context, String groupId) {
        PreferenceStore.groupId = groupId == null ? "" : groupId;
        PreferenceStore store = new PreferenceStore(context);
        store.prefs().edit().putString("CURRENT_GROUP_ID", PreferenceStore.groupId).apply();
    }

    public static String getGroupId() {
        return groupId;
    }

    /** removeKey under the name the layout editor uses. */
    public void remove(String key) {
        removeKey(key);
    }

    /** Same as putString(context, key, value). */
    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    // Small binary settings (e.g. a chart's frequency byte), kept as Base64 text

    public static void save(Context context, String key, byte[] value) {
        putString(context, key, value == null ? null
                : android.util.Base64.encodeToString(value, android.util.Base64.NO_WRAP));
    }

    /** The bytes saved with save(context, key, byte[]), or null. */
    public static byte[] loadBytes(Context context, String key) {
        String text = getString(context, key);
        if (text == null) {
            return null;
        }
        try {
            return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** delete(name) under the name the stock information pager uses: empties the named store. */
    public void clear(String name) {
        delete(name);
    }
}
