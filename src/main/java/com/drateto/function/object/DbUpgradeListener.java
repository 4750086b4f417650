package com.drateto.function.object;

import android.database.sqlite.SQLiteDatabase;

/** Told by SqliteHelper when a database file of an older version is opened. */
public interface DbUpgradeListener {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
