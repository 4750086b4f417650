/*
 * Stores alert records in one SQLite table keyed by id. Each AlertRecord becomes a row on insert
 * and is rebuilt as an AlertRecord on read. SQLiteOpenHelper creates the table on first open and
 * calls onUpgrade when VERSION rises above the stored version.
 */
package com.drateto.finance.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.finance.sqlite.record.AlertRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert history in the SQLite database "alert.db": table alert_record (id, time, app_code,
 * user_id, condition, item_name, item_code), newest last.
 */
public class AlertDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "alert.db";
    private static final int VERSION = 1;
    private static final String TABLE = "alert_record";

    public AlertDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, time TEXT, app_code TEXT, user_id TEXT,"
                + " condition TEXT, item_name TEXT, item_code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and creates it afresh, so every stored record is lost when
        // VERSION changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Adds the record (or replaces one with the same id). */
    public void insertAlertRecord(AlertRecord record) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("id", record.getId());
        v.put("time", record.getTime());
        v.put("app_code", record.getAppCode());
        v.put("user_id", record.getUserId());
        v.put("condition", record.getCondition());
        v.put("item_name", record.getItemName());
        v.put("item_code", record.getItemCode());
        // CONFLICT_REPLACE on the id primary key makes a second insert with the same id replace
        // the earlier row instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The records of an item (all items for null), oldest first. */
    public List<AlertRecord> getAlertRecords(String itemCode) {
        List<AlertRecord> list = new ArrayList<AlertRecord>();
        // Rows are sorted by the time column as text, so the order is chronological only when the
        // stored time strings sort that way.
        Cursor c = itemCode == null
                ? getReadableDatabase().query(TABLE, null, null, null, null, null, "time")
                : getReadableDatabase().query(TABLE, null, "item_code = ?", new String[] {itemCode}, null, null, "time");
        try {
            while (c.moveToNext()) {
                AlertRecord r = new AlertRecord();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing;
                // the finally block still closes the cursor.
                r.setId(c.getString(c.getColumnIndexOrThrow("id")));
                r.setTime(c.getString(c.getColumnIndexOrThrow("time")));
                r.setAppCode(c.getString(c.getColumnIndexOrThrow("app_code")));
                r.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                r.setCondition(c.getString(c.getColumnIndexOrThrow("condition")));
                r.setItemName(c.getString(c.getColumnIndexOrThrow("item_name")));
                r.setItemCode(c.getString(c.getColumnIndexOrThrow("item_code")));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteAlertRecord(String id) {
        // Deleting an id that is not stored changes nothing and reports nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[] {id});
    }
}
