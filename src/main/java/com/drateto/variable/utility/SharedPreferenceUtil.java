package com.drateto.variable.utility;

import com.drateto.finance.sqlite.util.PreferenceStore;

/**
 * The app's string settings under the name some pages use: the static getString / putString /
 * save / load / remove of PreferenceStore, in the same SharedPreferences.
 */
public final class SharedPreferenceUtil extends PreferenceStore {

    private SharedPreferenceUtil() {
        super(null);
    }
}
