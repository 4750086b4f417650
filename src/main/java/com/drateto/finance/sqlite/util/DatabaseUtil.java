/*
 * Static helpers over local SQLite stores from SQLiteHelperFactory: a key-value store
 * (DratetoDatabase) read and written as strings or byte arrays, plus a one-time migration run by
 * checkDelayTransfer. Every accessor catches exceptions, prints the stack trace and falls back to
 * false or null. The migration reads a "delay.transfer" flag from PreferenceStore. Depending on
 * that flag and on whether the login was a mobile login, it either wipes three tables, or
 * force-upgrades three databases, moves matching legacy files and hands the preferences to a
 * TransferCallback context. Three accessors are synchronized and so share the class lock.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.BaseDatabaseHelper;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.transfer.TransferCallback;

import java.io.File;
import java.util.Arrays;

/**
 * 提供便捷的 SQLite 本地資料庫操作方法的工具類
 */
public class DatabaseUtil {

    public static boolean saveValue(Context context, String key, String value) {
        try {
            DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            return database.putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Four cases by stored flag and mobileLogin: flag unset and not mobile sets the flag and
     * clears the tables; flag set and mobile migrates and then drops the flag; the other two
     * combinations change only enableEncrypt.
     */
    public static void checkDelayTransfer(Context context, boolean mobileLogin) {
        if (DebugLog.isEnabled()) {
            DebugLog.log(">>>>> checkDelayTransferEncrypt() <<<<<");
        }
        StorageInfo.getInstance().enableEncrypt = mobileLogin;
        PreferenceStore pref = new PreferenceStore(context);
        // load() must come before the read; a read that throws leaves delayTransfer false.
        pref.load();

        boolean delayTransfer = false;
        try {
            delayTransfer = pref.getBoolean("delay.transfer", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!delayTransfer) {
            if (!mobileLogin) {
                pref.putBoolean("delay.transfer", true);
                clearDatabaseTables(context);
            }
        } else {
            if (mobileLogin) {
                // Databases are upgraded first, then files, then preferences; the context's
                // callbacks fire after each of the last two steps.
                forceDatabaseUpgrade(context);
                /*
                 * 開始 file 資料遷移
                 * */
                migrateLegacyFiles(context);
                /*
                 * 開始 pref 資料遷移
                 * */
                applyTransferCallback(context, pref);

                // Writing false and then removing the key leaves it absent, so the next call's
                // getBoolean with default false reads false and this branch does not repeat.
                pref.putBoolean("delay.transfer", false);
                pref.removeKey("delay.transfer");

                pref.putBoolean("custom.transfer", true);
            }
        }
    }

    /**
     * 判斷檔名是否屬於需要遷移的檔案
     * */
    private static boolean isMigratableKey(String key) {
        // Plain substring tests anywhere in the name, so a file named "u1_FTIME.dat" matches.
        return (key.contains("_FTIME")
                || key.contains("_lastlogin")
                || key.contains("_loginpw")
                || key.contains("_first_pwd")
                || key.contains("_BIDlastlogin"));
    }

    private static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * A failure in one database is caught inside upgradeInTransaction and does not stop the next.
     */
    private static void forceDatabaseUpgrade(Context context) {
        if (DebugLog.isEnabled()) {
            DebugLog.log(">>>>> Force database upgrade start!!");
        }
        upgradeInTransaction(SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.FinanceDatabase));
        upgradeInTransaction(SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.SearchDatabase));
        upgradeInTransaction(SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase));
    }

    public static void removeValue(Context context, String key) {

        try {
            DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            database.deleteValue(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a read after the delete gives null; false if anything throws.
     */
    public synchronized static boolean removeValueAndCheck(Context context, String key) {
        boolean empty = false;
        try {
            DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            database.deleteValue(key);
            empty = (null == database.getBytes(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return empty;
    }

    /**
     * If forceUpgrade throws, setTransactionSuccessful is skipped, so endTransaction rolls the
     * work back. The null check covers getWritableDatabase failing before db is set, and the
     * database is closed only after the transaction ends.
     */
    private static void upgradeInTransaction(BaseDatabaseHelper helper) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            helper.forceUpgrade(db, helper.getDatabaseVersion());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            closeDatabase(db);
        }
    }

    private static void migrateLegacyFiles(Context context) {
        // listFiles returns null when the directory cannot be listed; then nothing moves, but
        // onFilesTransferred still fires.
        File[] files = context.getFilesDir().listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (isMigratableKey(name)) {
                    transferFile(context, f);
                }
            }
        }
        if (context instanceof TransferCallback) {
            ((TransferCallback) context).onFilesTransferred();
        }
    }

    public static String getStringValue(Context context, String key) {

        try {
            DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            return database.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    synchronized public static byte[] getBytesValueSync(Context context, String key) {
        byte[] data = null;
        try {
            DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            data = database.getBytes(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static byte[] getBytesValue(Context context, String key) {
        try {
            DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            return database.getBytes(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void putBytesValue(Context context, String key, byte[] value) {
        try {
            DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            database.putBytes(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when putBytes succeeded and the read-back equals the input by Arrays.equals, so a
     * null input always gives false. Unlike the other accessors, it closes the helper in finally,
     * even after a failure.
     */
    synchronized public static boolean saveAndVerifyBytes(Context context, String key, byte[] bytes) {
        boolean success = false;
        DratetoDatabase database = null;
        try {
            database = (DratetoDatabase) SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            success = (true == database.putBytes(key, bytes));
            if (true == success) {
                byte[] data = database.getBytes(key);
                success = (null != data && true == Arrays.equals(bytes, data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != database) {
                database.close();
            }
        }
        return success;
    }

    public static void applyTransferCallback(Context context, PreferenceStore pref) {
        if (context instanceof TransferCallback) {
            ((TransferCallback) context).onPreferencesTransferred(pref);
        }
    }

    /**
     * Skips null and anything that is not a regular file, such as a matching subdirectory; only
     * the name is passed on.
     */
    private static void transferFile(Context context, File file) {
        if (file == null) {
            return;
        }
        if (!file.isFile()) {
            return;
        }
        String name = file.getName();
        CryptoUtil.migrateFile(context, name, true);
    }

    /**
     * Nothing here catches an exception, so a failing clear stops the remaining ones and reaches
     * the caller.
     */
    public static void clearDatabaseTables(Context context) {
        SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.FinanceDatabase).clearTable("TB_CUSTOM_LIST");
        SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.SearchDatabase).clearTable("SEARCH");
        SQLiteHelperFactory.getHelper(context, SQLiteHelperFactory.Database.DratetoDatabase).clearTable("MAP");
    }

    /** Same as getBytesValue. */
    public static byte[] readBytes(Context context, String key) {
        return getBytesValue(context, key);
    }

    /** Same as putBytesValue. */
    public static void writeBytes(Context context, String key, byte[] value) {
        putBytesValue(context, key, value);
    }
}
