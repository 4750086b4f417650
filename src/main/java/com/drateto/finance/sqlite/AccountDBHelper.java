package com.drateto.finance.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The trade accounts set up for fingerprint login, per product (the app's account id): each row
 * holds the account's key (its encoded display name), its encoded login key (MP) and whether
 * fingerprint login is on ("1") or off ("0"). Rows are kept in the order they were added.
 */
public class AccountDBHelper extends BaseDatabaseHelper {

    public static final String NAME = "finger_account.db";
    public static final int VERSION = 1;
    private static final String TABLE = "FINGER_ACCOUNT";

    public AccountDBHelper(Context context) {
        super(context, NAME, VERSION);
    }

    @Override
    protected String[] getTableNames() {
        return new String[]{TABLE};
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (SEQ INTEGER PRIMARY KEY AUTOINCREMENT, ACCOUNT_KEY TEXT, MP TEXT, PRODUCT TEXT, TOUCH_ON TEXT,"
                + " UNIQUE (ACCOUNT_KEY, PRODUCT))");
    }

    public boolean hasAccount(String key, String product) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"SEQ"}, "ACCOUNT_KEY = ? AND PRODUCT = ?",
                new String[]{key, product}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    public boolean isFingerTouchOn(String key, String product) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"TOUCH_ON"}, "ACCOUNT_KEY = ? AND PRODUCT = ?",
                new String[]{key, product}, null, null, null)) {
            return c.moveToFirst() && "1".equals(c.getString(0));
        }
    }

    /** The product's rows in the order they were added, each {key, MP, on flag}. */
    public ArrayList<String[]> getAccounts(String product) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"ACCOUNT_KEY", "MP", "TOUCH_ON"}, "PRODUCT = ?",
                new String[]{product}, null, null, "SEQ")) {
            while (c.moveToNext()) {
                list.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        return list;
    }

    /** Adds the account or replaces its login key and flag. */
    public boolean updateAccount(String key, String mp, String product, String on) {
        ContentValues values = new ContentValues();
        values.put("MP", mp);
        values.put("TOUCH_ON", on);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, "ACCOUNT_KEY = ? AND PRODUCT = ?", new String[]{key, product}) > 0) {
            return true;
        }
        values.put("ACCOUNT_KEY", key);
        values.put("PRODUCT", product);
        return db.insert(TABLE, null, values) != -1;
    }

    public boolean deleteAccount(String key, String product) {
        return getWritableDatabase().delete(TABLE, "ACCOUNT_KEY = ? AND PRODUCT = ?", new String[]{key, product}) > 0;
    }
}
