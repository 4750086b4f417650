package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;

/**
 * An app database: its tables are created with CREATE TABLE IF NOT EXISTS, so creating, upgrading
 * and a forced upgrade all bring the schema up to date and keep the rows already stored.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    private final int version;

    protected BaseDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.version = version;
    }

    /** The names of this database's tables. */
    protected abstract String[] getTableNames();

    /** Creates the tables that are missing. */
    protected abstract void createTables(SQLiteDatabase db);

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        forceUpgrade(db, newVersion);
    }

    /** Brings the schema up to date inside the caller's transaction and records the version. */
    public void forceUpgrade(SQLiteDatabase db, int newVersion) {
        createTables(db);
        db.setVersion(newVersion);
    }

    public int getDatabaseVersion() {
        return version;
    }

    /** Deletes every row of one of this database's tables; other names throw. */
    public void clearTable(String table) {
        if (!Arrays.asList(getTableNames()).contains(table)) {
            throw new IllegalArgumentException("no table " + table + " in " + getDatabaseName());
        }
        getWritableDatabase().delete(table, null, null);
    }
}
