package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The stock search history: table SEARCH of the keyword and when it was last searched.
 */
public class SearchDatabase extends BaseDatabaseHelper {

    public static final String NAME = "search.db";
    public static final int VERSION = 1;

    public SearchDatabase(Context context) {
        super(context, NAME, VERSION);
    }

    @Override
    protected String[] getTableNames() {
        return new String[]{"SEARCH"};
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS SEARCH (KEYWORD TEXT PRIMARY KEY, TIME INTEGER)");
    }
}
