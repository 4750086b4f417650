/*
 * Hands out one shared helper per app database: the first request builds it on the application
 * context, or on the given context when that has none, and caches it by enum key; later calls
 * return the cached one.
 */
package com.drateto.finance.sqlite;

import android.content.Context;

import com.drateto.finance.sqlite.util.FinanceDatabase;

import java.util.EnumMap;

/**
 * One helper per app database, made on first use with the application context and shared after.
 */
public class SQLiteHelperFactory {

    public enum Database {
        FinanceDatabase, SearchDatabase, DratetoDatabase
    }

    /**
     * Guarded only by the synchronized getHelper, since EnumMap itself does no locking.
     */
    private static final EnumMap<Database, BaseDatabaseHelper> helpers = new EnumMap<>(Database.class);

    public static synchronized BaseDatabaseHelper getHelper(Context context, Database database) {
        BaseDatabaseHelper helper = helpers.get(database);
        if (helper == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            switch (database) {
                case FinanceDatabase:
                    helper = new FinanceDatabase(app);
                    break;
                case SearchDatabase:
                    helper = new SearchDatabase(app);
                    break;
                // DratetoDatabase reaches this default branch, as it is the only enum value not
                // named above.
                default:
                    helper = new DratetoDatabase(app);
                    break;
            }
            helpers.put(database, helper);
        }
        return helper;
    }
}
