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

    // ---------------------------------------------------------------- watch trade login accounts

    private static final String WATCH_TABLE = "WATCH_ACCOUNT";

    private SQLiteDatabase watchDb() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WATCH_TABLE
                + " (USER_ID TEXT, ACCOUNT TEXT, PASSWORD TEXT, WATCH_PASSWORD TEXT, STATUS TEXT,"
                + " PRIMARY KEY (USER_ID, ACCOUNT))");
        return db;
    }

    /**
     * The watch trade login records of the user for the accounts in accounts (comma-separated;
     * every account of the user when empty), each {USER_ID, ACCOUNT, PASSWORD, WATCH_PASSWORD,
     * STATUS}; the passwords stay encoded.
     */
    public java.util.ArrayList<String[]> queryWatchAccounts(String userId, String accounts) {
        java.util.ArrayList<String[]> list = new java.util.ArrayList<String[]>();
        java.util.List<String> wanted = accounts == null || accounts.trim().length() == 0
                ? null : java.util.Arrays.asList(accounts.split(","));
        try (Cursor c = watchDb().query(WATCH_TABLE,
                new String[]{"USER_ID", "ACCOUNT", "PASSWORD", "WATCH_PASSWORD", "STATUS"},
                "USER_ID = ?", new String[]{userId}, null, null, "ACCOUNT")) {
            while (c.moveToNext()) {
                if (wanted != null && !wanted.contains(c.getString(1))) {
                    continue;
                }
                list.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)});
            }
        }
        return list;
    }

    /** Adds the account's watch trade login (status "0"); false when it could not be written. */
    public boolean insertWatchAccount(String userId, String account, String password, String watchPassword) {
        ContentValues values = new ContentValues();
        values.put("USER_ID", userId);
        values.put("ACCOUNT", account);
        values.put("PASSWORD", CryptoUtil.encodeString(password == null ? "" : password));
        values.put("WATCH_PASSWORD", CryptoUtil.encodeString(watchPassword == null ? "" : watchPassword));
        values.put("STATUS", "0");
        return watchDb().insertWithOnConflict(WATCH_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Sets the watch password and status of the account's record; false when there is none. */
    public boolean updateWatchAccount(String userId, String account, String watchPassword, String status) {
        ContentValues values = new ContentValues();
        values.put("WATCH_PASSWORD", CryptoUtil.encodeString(watchPassword == null ? "" : watchPassword));
        values.put("STATUS", status);
        return watchDb().update(WATCH_TABLE, values, "USER_ID = ? AND ACCOUNT = ?", new String[]{userId, account}) > 0;
    }

    /** Removes the account's watch trade login; false when there was none. */
    public boolean deleteWatchAccount(String userId, String account) {
        return watchDb().delete(WATCH_TABLE, "USER_ID = ? AND ACCOUNT = ?", new String[]{userId, account}) > 0;
    }
}
