package com.drateto.function.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom (watch) lists of the signed-in account, kept in the SQLite database "customlist.db":
 * table custom_group (gid, name, seq) holds the groups in their order, table custom_item
 * (gid, seq, code, name) the stocks of each group in their order.
 * <p>
 * The group data the server takes and gives back (GroupUtil.buildGroupData) is
 * "gid:name:code,code,...;gid:name:..."; a code may carry its name as "code|name". Names the data
 * lacks are kept from the stocks already stored, else the code stands for the name.
 * <p>
 * Reads go through a cache of the groups' stocks (groupCache); reload drops it and refreshGroup
 * reads one group again.
 */
public class CustomListDb {

    public static final String DATABASE_NAME = "customlist.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_GROUP = "custom_group";
    private static final String TABLE_ITEM = "custom_item";

    /** gid -> the group's stocks in order, each {code, name}. */
    public static final Map<String, ArrayList<String[]>> groupCache = new LinkedHashMap<String, ArrayList<String[]>>();

    /** The quoted items a page last put into a custom group (AddCustomList keeps its list here). */
    public static ArrayList<com.drateto.variable.object.STKItem> itemCache = new ArrayList<com.drateto.variable.object.STKItem>();

    private static Helper helper;

    private CustomListDb() {
    }

    /** Drops the lists kept in memory (groups and items); the next read loads them again. */
    public static synchronized void clear() {
        groupCache.clear();
        itemCache.clear();
    }

    /** clear under the name some pages use. */
    public static void clearAll() {
        clear();
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP
                    + " (gid TEXT PRIMARY KEY, name TEXT, seq INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ITEM
                    + " (gid TEXT, seq INTEGER, code TEXT, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            helper = new Helper(app);
        }
        return helper.getWritableDatabase();
    }

    // ---------------------------------------------------------------- saving

    /**
     * Replaces the stored groups of the account on that server by the groups of groupData
     * ("gid:name:code,code;..."); extra, when not null, is further group data of the same form
     * saved after it. Codes keep the names already stored for them.
     */
    public static synchronized void saveGroup(Context context, String account, String server,
                                              String groupData, String extra) {
        SQLiteDatabase db = db(context);
        Map<String, String> knownNames = storedNames(db);
        ArrayList<String[]> groups = parseGroups(groupData);
        if (extra != null) {
            groups.addAll(parseGroups(extra));
        }
        db.beginTransaction();
        try {
            db.delete(TABLE_GROUP, null, null);
            db.delete(TABLE_ITEM, null, null);
            int groupSeq = 0;
            for (String[] group : groups) {
                ContentValues g = new ContentValues();
                g.put("gid", group[0]);
                g.put("name", group[1]);
                g.put("seq", groupSeq++);
                db.insertWithOnConflict(TABLE_GROUP, null, g, SQLiteDatabase.CONFLICT_REPLACE);
                db.delete(TABLE_ITEM, "gid = ?", new String[]{group[0]});
                String[] entries = group[2].length() == 0 ? new String[0] : group[2].split(",");
                int seq = 0;
                for (String entry : entries) {
                    String code = entry;
                    String name = null;
                    int bar = entry.indexOf('|');
                    if (bar >= 0) {
                        code = entry.substring(0, bar);
                        name = entry.substring(bar + 1);
                    }
                    code = code.trim();
                    if (code.length() == 0) {
                        continue;
                    }
                    if (name == null || name.length() == 0) {
                        name = knownNames.containsKey(code) ? knownNames.get(code) : code;
                    }
                    insertItem(db, group[0], seq++, code, name);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        groupCache.clear();
    }

    /** Adds a stock at the end of the group (the group is created when missing). */
    public static synchronized void addStock(Context context, String gid, String code, String name) {
        SQLiteDatabase db = db(context);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_GROUP + " WHERE gid = ?", new String[]{gid});
        try {
            if (c.moveToFirst() && c.getInt(0) == 0) {
                ContentValues g = new ContentValues();
                g.put("gid", gid);
                g.put("name", gid);
                g.put("seq", groupCount(db));
                db.insert(TABLE_GROUP, null, g);
            }
        } finally {
            c.close();
        }
        insertItem(db, gid, getGroupCodes(context, gid).length, code, name == null ? code : name);
        refreshGroup(context, gid);
    }

    private static void insertItem(SQLiteDatabase db, String gid, int seq, String code, String name) {
        ContentValues v = new ContentValues();
        v.put("gid", gid);
        v.put("seq", seq);
        v.put("code", code);
        v.put("name", name);
        db.insert(TABLE_ITEM, null, v);
    }

    private static int groupCount(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_GROUP, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- reading

    /** Drops the cached stocks of every group; the next read loads them from the database. */
    public static synchronized void reload(Context context) {
        groupCache.clear();
        for (String gid : getGroupIds(context)) {
            groupCache.put(gid, readItems(db(context), gid));
        }
    }

    /** Reads one group's stocks from the database into the cache again. */
    public static synchronized void refreshGroup(Context context, String gid) {
        if (gid == null) {
            return;
        }
        groupCache.put(gid, readItems(db(context), gid));
    }

    private static ArrayList<String[]> items(Context context, String gid) {
        if (gid == null) {
            return new ArrayList<String[]>();
        }
        ArrayList<String[]> items = groupCache.get(gid);
        if (items == null) {
            items = readItems(db(context), gid);
            groupCache.put(gid, items);
        }
        return items;
    }

    private static ArrayList<String[]> readItems(SQLiteDatabase db, String gid) {
        ArrayList<String[]> items = new ArrayList<String[]>();
        Cursor c = db.query(TABLE_ITEM, new String[]{"code", "name"}, "gid = ?", new String[]{gid},
                null, null, "seq");
        try {
            while (c.moveToNext()) {
                items.add(new String[]{c.getString(0), c.getString(1)});
            }
        } finally {
            c.close();
        }
        return items;
    }

    private static Map<String, String> storedNames(SQLiteDatabase db) {
        Map<String, String> names = new LinkedHashMap<String, String>();
        Cursor c = db.query(TABLE_ITEM, new String[]{"code", "name"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                if (c.getString(1) != null && !c.getString(1).equals(c.getString(0))) {
                    names.put(c.getString(0), c.getString(1));
                }
            }
        } finally {
            c.close();
        }
        return names;
    }

    /** The names of the group's stocks in order, or null when the group holds none. */
    public static synchronized String[] getStockNames(Context context, String gid) {
        ArrayList<String[]> items = items(context, gid);
        if (items.isEmpty()) {
            return null;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i)[1];
        }
        return names;
    }

    /** The codes of the group's stocks in order (empty when it holds none). */
    public static synchronized String[] getGroupCodes(Context context, String gid) {
        ArrayList<String[]> items = items(context, gid);
        String[] codes = new String[items.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = items.get(i)[0];
        }
        return codes;
    }

    /** The ids of the stored groups in their order. */
    public static synchronized String[] getGroupIds(Context context) {
        ArrayList<String> ids = new ArrayList<String>();
        Cursor c = db(context).query(TABLE_GROUP, new String[]{"gid"}, null, null, null, null, "seq");
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids.toArray(new String[ids.size()]);
    }

    /** The name of a group, or null when there is no such group. */
    public static synchronized String getGroupName(Context context, String gid) {
        Cursor c = db(context).query(TABLE_GROUP, new String[]{"name"}, "gid = ?", new String[]{gid},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** "gid:name:code,code" groups of a group data string, each {gid, name, codes}. */
    static ArrayList<String[]> parseGroups(String groupData) {
        ArrayList<String[]> groups = new ArrayList<String[]>();
        if (groupData == null || groupData.trim().length() == 0) {
            return groups;
        }
        for (String part : groupData.split(";")) {
            if (part.trim().length() == 0) {
                continue;
            }
            String[] f = part.split(":", 3);
            String gid = f[0].trim();
            String name = f.length > 1 ? f[1] : gid;
            String codes = f.length > 2 ? f[2] : "";
            groups.add(new String[]{gid, name, codes});
        }
        return groups;
    }

    /** The custom lists as a bundle of group id -> group name, in their order. */
    public static synchronized android.os.Bundle getCustomList(Context context,
                                                               com.drateto.variable.object.EnumSet.CustomListType type) {
        android.os.Bundle names = new android.os.Bundle();
        for (String gid : getGroupIds(context, type)) {
            names.putString(gid, getGroupName(context, gid));
        }
        return names;
    }

    /** The group ids of the custom lists, in their order. */
    public static synchronized ArrayList<String> getCustomNames(Context context,
                                                                com.drateto.variable.object.EnumSet.CustomListType type) {
        return getGroupIds(context, type);
    }


    /** Receives the custom lists loaded by load(). */
    public interface Callback {
        /** bundle: group name -> the group's stock codes; count: the number of groups. */
        void onResult(android.os.Bundle bundle, int count);
    }

    /**
     * Loads every custom group's codes (type 0: all groups) and hands them to callback, keyed by
     * group name as getGroupNames gives them.
     */
    public static void load(Context context, int type, Callback callback) {
        android.os.Bundle bundle = new android.os.Bundle();
        int count = 0;
        synchronized (CustomListDb.class) {
            for (String gid : getGroupIds(context, com.drateto.variable.object.EnumSet.CustomListType.ALL)) {
                String name = getGroupName(context, gid);
                String[] codes = getGroupCodes(context, gid);
                bundle.putStringArray(name == null ? gid : name, codes == null ? new String[0] : codes);
                count++;
            }
        }
        callback.onResult(bundle, count);
    }


    /** Number of custom groups an account starts with, named "自選1" .. */
    public static final int DEFAULT_GROUP_COUNT = 5;

    /**
     * Creates the account's empty default groups ("1" .. DEFAULT_GROUP_COUNT, named from the text
     * CUSTOM_GROUP_NAME_n, else "自選n") when no group is stored yet.
     */
    public static synchronized void ensureDefaultGroups(Context context) {
        // a fresh install lists group 1 until a group menu picks another
        String chosen = "GID_" + com.drateto.variable.object.GlobalConfig.account + "_" + com.drateto.variable.object.GlobalConfig.serverAddress;
        if (com.drateto.finance.sqlite.util.PreferenceStore.getString(context, chosen) == null) {
            com.drateto.finance.sqlite.util.PreferenceStore.putString(context, chosen, "1");
        }
        SQLiteDatabase db = db(context);
        if (groupCount(db) > 0) {
            return;
        }
        java.util.Properties text = com.drateto.variable.utility.PropertyLoader.loadMessages(context);
        for (int i = 1; i <= DEFAULT_GROUP_COUNT; i++) {
            ContentValues g = new ContentValues();
            g.put("gid", String.valueOf(i));
            g.put("name", text.getProperty("CUSTOM_GROUP_NAME_" + i, "自選" + i));
            g.put("seq", i - 1);
            db.insert(TABLE_GROUP, null, g);
        }
    }

    /** The group ids in their order (default groups are created first when none exist). */
    public static synchronized ArrayList<String> getGroupIds(Context context,
                                                             com.drateto.variable.object.EnumSet.CustomListType type) {
        ensureDefaultGroups(context);
        ArrayList<String> ids = new ArrayList<String>();
        for (String gid : getGroupIds(context)) {
            ids.add(gid);
        }
        return ids;
    }

    /** The group ids (the groups' codes) in their order; same as getGroupIds. */
    public static synchronized ArrayList<String> getGroupCodes(Context context,
                                                              com.drateto.variable.object.EnumSet.CustomListType type) {
        return getGroupIds(context, type);
    }

    /** The TV group list's names: the stocks' names (getStockNames), the market of each (getMarkets), the group ids. */
    public static String[] getNameArray(Context context, String gid) {
        return getStockNames(context, gid);
    }

    public static String[] getMarketTypeArray(Context context, String gid) {
        return getMarkets(context, gid);
    }

    public static ArrayList<String> getGroupIdList(Context context, com.drateto.variable.object.EnumSet.CustomListType type) {
        return getGroupIds(context, type);
    }

    /** Keeps the names a quote of group gid's stocks carried (saveItems). */
    public static void saveQueryResult(Context context, String gid, java.util.List<com.drateto.variable.object.STKItem> items) {
        saveItems(context, gid, items);
    }

    /** Number of stocks in group gid (getGroupSize). */
    public static int getGroupCount(String gid) {
        return getGroupSize(gid);
    }

    /** Loads the custom lists into the cache (default groups are created first when none exist). */
    public static synchronized void loadList(Context context, com.drateto.variable.object.EnumSet.CustomListType type) {
        ensureDefaultGroups(context);
        reload(context);
    }

    /** The groups (id -> name) once the lists are loaded; same as getGroupNameBundle. */
    public static synchronized android.os.Bundle loadGroups(Context context, com.drateto.variable.object.EnumSet.CustomListType type) {
        return getGroupNameBundle(context, type);
    }

    /** The group names in the order of getGroupIds. */
    public static synchronized ArrayList<String> getGroupNames(Context context,
                                                               com.drateto.variable.object.EnumSet.CustomListType type) {
        ArrayList<String> names = new ArrayList<String>();
        for (String gid : getGroupIds(context, type)) {
            String name = getGroupName(context, gid);
            names.add(name == null ? gid : name);
        }
        return names;
    }

    /** Group id -> group name, for every group. */
    public static synchronized android.os.Bundle getGroupNameBundle(Context context,
                                                                    com.drateto.variable.object.EnumSet.CustomListType type) {
        android.os.Bundle names = new android.os.Bundle();
        for (String gid : getGroupIds(context, type)) {
            String name = getGroupName(context, gid);
            names.putString(gid, name == null ? gid : name);
        }
        return names;
    }

    /**
     * Replaces the stocks of group gid by codes ("2330,2317," - a trailing comma is allowed),
     * keeping the names stored for codes already known, and returns the account's group data
     * (GroupUtil.buildGroupData) after the change.
     */
    public static synchronized String saveContent(Context context, String gid, String codes) {
        String[] before = getGroupCodes(context, gid);
        SQLiteDatabase db = db(context);
        Map<String, String> knownNames = storedNames(db);
        for (com.drateto.variable.object.STKItem item : itemCache) {
            if (item != null && item.code != null && item.name != null && !knownNames.containsKey(item.code)) {
                knownNames.put(item.code, item.name);
            }
        }
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_GROUP + " WHERE gid = ?", new String[]{gid});
            try {
                if (c.moveToFirst() && c.getInt(0) == 0) {
                    ContentValues g = new ContentValues();
                    g.put("gid", gid);
                    g.put("name", gid);
                    g.put("seq", groupCount(db));
                    db.insert(TABLE_GROUP, null, g);
                }
            } finally {
                c.close();
            }
            db.delete(TABLE_ITEM, "gid = ?", new String[]{gid});
            int seq = 0;
            for (String code : codes == null ? new String[0] : codes.split(",")) {
                code = code.trim();
                if (code.length() == 0) {
                    continue;
                }
                insertItem(db, gid, seq++, code, knownNames.containsKey(code) ? knownNames.get(code) : code);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        refreshGroup(context, gid);
        GroupUtil.notifyAdded(context, gid, before);
        return GroupUtil.buildGroupData(context, gid, getContent(context, gid));
    }

    /** Keeps the names of quoted items for their codes in every group that holds them. */
    public static synchronized void saveNames(Context context, java.util.List<com.drateto.variable.object.STKItem> items) {
        SQLiteDatabase db = db(context);
        for (com.drateto.variable.object.STKItem item : items) {
            if (item == null || item.code == null || item.name == null || item.name.length() == 0) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("name", item.name);
            db.update(TABLE_ITEM, v, "code = ?", new String[]{item.code});
        }
        groupCache.clear();
    }

    /** The codes of group gid joined with ",". */
    public static synchronized String getContent(Context context, String gid) {
        StringBuilder sb = new StringBuilder();
        for (String code : getGroupCodes(context, gid)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(code);
        }
        return sb.toString();
    }

    /** Number of stocks in group gid; 0 before the database was opened or for an unknown group. */
    public static synchronized int getGroupSize(String gid) {
        if (helper == null || gid == null) {
            return 0;
        }
        ArrayList<String[]> items = groupCache.get(gid);
        if (items == null) {
            items = readItems(helper.getWritableDatabase(), gid);
            groupCache.put(gid, items);
        }
        return items.size();
    }

    /** Drops the cached stock names of group gid; the next read loads them again. */
    public static synchronized void clearStockNameCache(Context context, String gid) {
        groupCache.remove(gid);
    }

    /** The cached groups and their sizes, e.g. "1=3,2=0", for error reports. */
    public static synchronized String getDebugInfo() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ArrayList<String[]>> e : groupCache.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(e.getKey()).append('=').append(e.getValue().size());
        }
        return sb.toString();
    }

    /** Same as saveGroup: replaces the stored groups by the groups of groupData. */
    public static void update(Context context, String account, String server, String groupData, String extra) {
        saveGroup(context, account, server, groupData, extra);
    }

    /** Told when the stored custom groups changed. */
    public interface ChangeListener {
        void onCustomListChanged();
    }

    private static final java.util.List<ChangeListener> changeListeners = new java.util.concurrent.CopyOnWriteArrayList<ChangeListener>();

    public static void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public static void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** Drops the cached stocks and tells the listeners that the groups changed. */
    public static void notifyChanged(Context context) {
        synchronized (CustomListDb.class) {
            groupCache.clear();
        }
        for (ChangeListener l : changeListeners) {
            l.onCustomListChanged();
        }
    }

    /** Same as getStockNames: the names of group gid's stocks, null when it holds none. */
    public static String[] getNames(Context context, String gid) {
        return getStockNames(context, gid);
    }

    /**
     * The market of each of group gid's stocks, from its code: the suffix of a foreign code
     * ("SH", "SZ", "HK", "US"), "OSF" for overseas futures (codes with "/"), "TW" for the others;
     * null when the group holds none.
     */
    public static synchronized String[] getMarkets(Context context, String gid) {
        String[] codes = getGroupCodes(context, gid);
        if (codes.length == 0) {
            return null;
        }
        String[] markets = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i] == null ? "" : codes[i].toUpperCase(java.util.Locale.US);
            int dot = code.lastIndexOf('.');
            if (code.contains("/")) {
                markets[i] = "OSF";
            } else if (dot > 0 && !code.endsWith(".OD")) {
                markets[i] = code.substring(dot + 1);
            } else {
                markets[i] = "TW";
            }
        }
        return markets;
    }

    /**
     * The show type of each of group gid's stocks (odd-lot quotes, code ending ".OD", show
     * "零股"; others ""), null when the group holds none.
     */
    public static synchronized String[] getShowTypes(Context context, String gid) {
        String[] codes = getGroupCodes(context, gid);
        if (codes.length == 0) {
            return null;
        }
        String[] types = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            types[i] = codes[i].endsWith(".OD") ? "零股" : "";
        }
        return types;
    }

    /** Keeps the names the quotes of group gid's stocks carry (see saveNames). */
    public static void saveItems(Context context, String gid, java.util.List<com.drateto.variable.object.STKItem> items) {
        saveNames(context, items);
    }

    /** getCustomList under the name the odd-lot tabs use (group id -> group name). */
    public static android.os.Bundle getCustomListGroups(Context context,
                                                        com.drateto.variable.object.EnumSet.CustomListType type) {
        return getCustomList(context, type);
    }

    /** The items picked on a list page for the order page that opens next. */
    public static java.util.ArrayList<com.drateto.variable.object.STKItem> selectedItems =
            new java.util.ArrayList<com.drateto.variable.object.STKItem>();

    // ---------------------------------------------------------------- finance list (big quote)

    /** The group's names read again from the database (refreshGroup). */
    public static void refreshNames(Context context, String gid) {
        refreshGroup(context, gid);
    }

    /** The names of the group's stocks in order (getStockNames), null when it holds none. */
    public static String[] getItemNames(Context context, String gid) {
        return getStockNames(context, gid);
    }

    /**
     * The second names of the group's stocks in order, as the last quotes of them (itemCache)
     * carried them ("" for a stock without); null when the group holds none.
     */
    public static synchronized String[] getItemSubNames(Context context, String gid) {
        ArrayList<String[]> items = items(context, gid);
        if (items.isEmpty()) {
            return null;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "";
            for (com.drateto.variable.object.STKItem cached : itemCache) {
                if (cached != null && items.get(i)[0].equals(cached.code) && cached.subName != null) {
                    names[i] = cached.subName;
                    break;
                }
            }
        }
        return names;
    }

    // ---------------------------------------------------------------- viewpager list

    /** The groups of groupData stored for userId on appCode's server; group gid read again. */
    public static void updateGroup(Context context, String appCode, String userId, String groupData, String gid) {
        saveGroup(context, userId, appCode, groupData, null);
        refreshGroup(context, gid);
    }

    /** Every group read again from the database (reload). */
    public static void sync(Context context) {
        reload(context);
    }

    /** saveItems for the codes of group gid (the items carry their codes). */
    public static void saveItems(Context context, String gid, String[] codes,
                                 java.util.List<com.drateto.variable.object.STKItem> items) {
        saveItems(context, gid, items);
    }

    /** The device's id (the crash report of an emptied group names it). */
    public static String getClientId() {
        return com.drateto.variable.object.GlobalConfig.getDeviceId();
    }

    /** getGroupNameBundle under the viewpager list's name. */
    public static android.os.Bundle getGroupNameMap(Context context, com.drateto.variable.object.EnumSet.CustomListType type) {
        return getGroupNameBundle(context, type);
    }

    /** Group id -> group name, for every group (same as getGroupNameBundle). */
    public static android.os.Bundle getGroups(Context context, com.drateto.variable.object.EnumSet.CustomListType type) {
        return getGroupNameBundle(context, type);
    }
}
