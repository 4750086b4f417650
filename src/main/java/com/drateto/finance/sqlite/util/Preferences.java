package com.drateto.finance.sqlite.util;

import android.content.Context;

/** The app's settings (see PreferenceStore) with the int accessors some pages use by these names. */
public class Preferences extends PreferenceStore {

    public Preferences(Context context) {
        super(context);
    }

    public void setIntPreference(String key, int value) {
        putInt(key, value);
    }

    public int getIntPreference(String key, int defValue) {
        return getInt(key, defValue);
    }
}
