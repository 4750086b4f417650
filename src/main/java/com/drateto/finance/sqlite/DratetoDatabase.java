package com.drateto.finance.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.finance.sqlite.util.StorageInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * The app's key-value store: table MAP of KEY and VALUE (bytes). With StorageInfo.enableEncrypt
 * set, values are written encrypted by CryptoUtil; reading takes either form.
 */
public class DratetoDatabase extends BaseDatabaseHelper {

    public static final String NAME = "drateto.db";
    public static final int VERSION = 1;
    private static final String TABLE = "MAP";

    public DratetoDatabase(Context context) {
        super(context, NAME, VERSION);
    }

    @Override
    protected String[] getTableNames() {
        return new String[]{TABLE};
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (KEY TEXT PRIMARY KEY, VALUE BLOB)");
    }

    /** Stores value under key, replacing an earlier one; true when the row was written. */
    public boolean putBytes(String key, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("KEY", key);
        values.put("VALUE", value != null && StorageInfo.getInstance().enableEncrypt ? CryptoUtil.encrypt(value) : value);
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** The value stored under key, or null when there is none. */
    public byte[] getBytes(String key) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"VALUE"}, "KEY = ?", new String[]{key}, null, null, null)) {
            if (!c.moveToFirst() || c.isNull(0)) {
                return null;
            }
            byte[] stored = c.getBlob(0);
            try {
                return CryptoUtil.decryptBytes(stored);
            } catch (GeneralSecurityException e) {
                return stored;
            }
        }
    }

    public boolean putString(String key, String value) {
        return putBytes(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public String getString(String key) {
        byte[] data = getBytes(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void deleteValue(String key) {
        getWritableDatabase().delete(TABLE, "KEY = ?", new String[]{key});
    }
}
