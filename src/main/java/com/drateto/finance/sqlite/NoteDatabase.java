package com.drateto.finance.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.finance.sqlite.model.NoteEntry;
import com.drateto.finance.sqlite.record.NoteRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The notebook in the SQLite database "note.db": table note (id, user_id, product_id,
 * stock_code, stock_name, stock_data, content, time, note_time). Notes belong to a user on a
 * product (account and server); a stock code selects one stock's notes, "" all of them.
 */
public class NoteDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "note.db";
    private static final int VERSION = 1;
    private static final String TABLE = "note";

    public NoteDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, product_id TEXT,"
                + " stock_code TEXT, stock_name TEXT, stock_data TEXT, content TEXT, time INTEGER, note_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    /**
     * The notes of user on product, of stockCode ("" or null: every stock), newest first unless
     * ascending.
     */
    public ArrayList<NoteEntry> queryNotes(String userId, String productId, String stockCode, boolean ascending) {
        ArrayList<NoteEntry> notes = new ArrayList<NoteEntry>();
        String where = "user_id = ? AND product_id = ?";
        List<String> args = new ArrayList<String>();
        args.add(nz(userId));
        args.add(nz(productId));
        if (stockCode != null && stockCode.length() > 0) {
            where += " AND stock_code = ?";
            args.add(stockCode);
        }
        Cursor c = getReadableDatabase().query(TABLE, null, where, args.toArray(new String[args.size()]), null, null,
                "time " + (ascending ? "ASC" : "DESC") + ", id " + (ascending ? "ASC" : "DESC"));
        try {
            while (c.moveToNext()) {
                NoteRecord r = new NoteRecord();
                r.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                r.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                r.setProductId(c.getString(c.getColumnIndexOrThrow("product_id")));
                r.setStockCode(c.getString(c.getColumnIndexOrThrow("stock_code")));
                r.setStockName(c.getString(c.getColumnIndexOrThrow("stock_name")));
                r.setStockData(c.getString(c.getColumnIndexOrThrow("stock_data")));
                r.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                r.setTimestamp(String.valueOf(c.getLong(c.getColumnIndexOrThrow("time"))));
                r.setNoteTime(c.getString(c.getColumnIndexOrThrow("note_time")));
                notes.add(r);
            }
        } finally {
            c.close();
        }
        return notes;
    }

    private ContentValues values(NoteRecord note) {
        ContentValues v = new ContentValues();
        v.put("user_id", note.getUserId());
        v.put("product_id", note.getProductId());
        v.put("stock_code", note.getStockCode());
        v.put("stock_name", note.getStockName());
        v.put("stock_data", note.getStockData());
        v.put("content", note.getContent());
        long time;
        try {
            time = Long.parseLong(note.getTimestamp());
        } catch (NumberFormatException e) {
            time = System.currentTimeMillis();
        }
        v.put("time", time);
        v.put("note_time", note.getNoteTime());
        return v;
    }

    /** Saves a new note; returns false when it could not be written. Sets the note's id. */
    public boolean addNote(NoteRecord note) {
        long id = getWritableDatabase().insert(TABLE, null, values(note));
        if (id < 0) {
            return false;
        }
        note.setId(id);
        return true;
    }

    /**
     * Replaces the text (and time) of the note of user, product and stock written at oldNoteTime;
     * returns false when there is no such note.
     */
    public boolean updateNote(NoteRecord note, String oldNoteTime) {
        int n = getWritableDatabase().update(TABLE, values(note),
                "user_id = ? AND product_id = ? AND stock_code = ? AND note_time = ?",
                new String[] {note.getUserId(), note.getProductId(), note.getStockCode(), nz(oldNoteTime)});
        return n > 0;
    }

    /** Deletes the notes (by id). */
    public void deleteNotes(List<NoteEntry> notes) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (NoteEntry n : notes) {
                db.delete(TABLE, "id = ?", new String[] {String.valueOf(n.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
