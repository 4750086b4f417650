package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.BaseDatabaseHelper;

/**
 * The finance database: table TB_CUSTOM_LIST holds the stocks of the user's own groups, one row
 * per stock with its group, position and code.
 */
public class FinanceDatabase extends BaseDatabaseHelper {

    public static final String NAME = "finance.db";
    public static final int VERSION = 1;

    public FinanceDatabase(Context context) {
        super(context, NAME, VERSION);
    }

    @Override
    protected String[] getTableNames() {
        return new String[]{"TB_CUSTOM_LIST"};
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_CUSTOM_LIST (GROUP_ID TEXT, POSITION INTEGER, CODE TEXT, PRIMARY KEY (GROUP_ID, CODE))");
    }

    /** Opens the database once, creating its tables when they are missing. */
    public void prepare() {
        getWritableDatabase();
    }
}
