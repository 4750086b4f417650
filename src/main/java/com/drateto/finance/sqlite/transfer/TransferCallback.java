package com.drateto.finance.sqlite.transfer;

import com.drateto.finance.sqlite.util.PreferenceStore;

/**
 * Implemented by a Context that takes part in moving stored data into the database
 * (DatabaseUtil.checkDelayTransfer): told when the files have moved, and handed the preferences
 * to move its own entries.
 */
public interface TransferCallback {

    void onFilesTransferred();

    void onPreferencesTransferred(PreferenceStore pref);
}
