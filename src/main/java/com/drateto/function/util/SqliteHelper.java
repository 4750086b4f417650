package com.drateto.function.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drateto.function.object.DbUpgradeListener;

/**
 * A page's SQLite database: open names the file and the tables (with their CREATE statements),
 * which are created when missing. The connection reopens by itself after close, so a page may
 * close it between uses. Version 2 of the file added the price column of TB_STOCK_PROFIT; the
 * listener upgrades older files.
 */
public class SqliteHelper {

    private static final String TAG = "SqliteHelper";
    public static final int DATABASE_VERSION = 2;

    private final Context context;
    private final DbUpgradeListener upgradeListener;
    private OpenHelper helper;
    private String[] tableNames;
    private String[] createStatements;

    public SqliteHelper(Context context, DbUpgradeListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.upgradeListener = listener;
    }

    /** Opens (creating when needed) the database and its tables; false when that fails. */
    public boolean open(String databaseName, String[] tables, String[] creates) {
        tableNames = tables;
        createStatements = creates;
        if (helper != null) {
            helper.close();
        }
        helper = new OpenHelper(databaseName);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            createTables(db);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "cannot open " + databaseName, e);
            return false;
        }
    }

    public boolean openDatabase(String databaseName, String[] tables, String[] creates) {
        return open(databaseName, tables, creates);
    }

    private void createTables(SQLiteDatabase db) {
        if (createStatements == null) {
            return;
        }
        for (String sql : createStatements) {
            if (sql != null && sql.length() > 0) {
                db.execSQL(sql);
            }
        }
    }

    private SQLiteDatabase db() {
        if (helper == null) {
            throw new SQLException("database not opened");
        }
        return helper.getWritableDatabase();
    }

    /**
     * Rows of table; orderBy and thenBy (either may be null) give the sort order.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy, String thenBy) {
        String order = orderBy;
        if (thenBy != null) {
            order = order == null ? thenBy : order + "," + thenBy;
        }
        return db().query(table, columns, selection, selectionArgs, null, null, order);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db().insertOrThrow(table, nullColumnHack, values);
    }

    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    public long delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    public String[] getTableNames() {
        return tableNames;
    }

    private class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (upgradeListener != null) {
                upgradeListener.onUpgrade(db, oldVersion, newVersion);
            }
            createTables(db);
        }
    }
}
