package com.drateto.finance.sqlite.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The settings table of the app's database: one row per setting, (function id, value). Pages
 * clear it and insert their current setting; get reads a value back.
 */
public class DBUtility extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "setting.db";
    private static final int VERSION = 1;
    private static final String TABLE = "setting";

    private final Context context;

    public DBUtility(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, function TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Removes every row. */
    public void clearAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** Adds the setting (function id, value). */
    public long insert(String function, String value) {
        ContentValues values = new ContentValues();
        values.put("function", function);
        values.put("value", value);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** The last value stored for the function id, or null. */
    public String get(String function) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {"value"}, "function = ?",
                new String[] {function}, null, null, "_id DESC", "1");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Opens the database for writing (created on first use). */
    public void open() {
        getWritableDatabase();
    }

    /**
     * Whether a flag is set: the table holds a value for it, or the app's preferences hold a
     * non-empty value under it (the login stores "qac" there).
     */
    public boolean hasFlag(String key) {
        String value = get(key);
        if (value != null && value.length() > 0) {
            return true;
        }
        return new PreferenceStore(context).getBoolean(key);
    }
}
