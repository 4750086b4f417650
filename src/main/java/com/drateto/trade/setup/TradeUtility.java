package com.drateto.trade.setup;

import android.content.Context;

import com.drateto.finance.sqlite.util.PreferenceStore;

/**
 * Helpers of the trade pages.
 */
public class TradeUtility {

    /** The app's settings store, loaded, for the trade pages. */
    public static PreferenceStore getSqliteHelper(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        store.load();
        return store;
    }
}
