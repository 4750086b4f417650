/*
 * Writes the account tables into a Parcel as flat sequences and reads them back, each reader
 * expecting exactly what its matching writer put down. Every collection opens with an int count,
 * -1 for a null collection, so the reader returns null at once without consuming more. Nested
 * values reuse the same layout: a table map writes each key followed by a full string table, and a
 * map of lists writes each key followed by a typed list. Callers must read fields in the order
 * they were written, since nothing in the stream marks where one value ends.
 */
package com.drateto.securities.utility;

import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.object.UserDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the account tables into a Parcel and reads them back in the same order. Every
 * collection starts with its size, and -1 stands for null, so a null table comes back as null.
 */
public class ParcelUtil {

    public static void writeHashtable(Parcel dest, int flags, Hashtable<String, ?> table) {
        if (table == null) {
            dest.writeInt(-1);
            return;
        }
        // The count comes first so the reader knows how many pairs follow; a two-entry table
        // writes 2, then key, value, key, value.
        dest.writeInt(table.size());
        for (Map.Entry<String, ?> e : table.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeValue(e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Hashtable<K, V> readHashtable(Parcel in, Class<K> keyClass, Class<V> valueClass) {
        int size = in.readInt();
        // A negative count is the null marker written above; the reader stops here, having
        // consumed only that int.
        if (size < 0) {
            return null;
        }
        Hashtable<K, V> table = new Hashtable<>();
        ClassLoader loader = valueClass.getClassLoader();
        for (int i = 0; i < size; i++) {
            K key = (K) in.readString();
            V value = (V) in.readValue(loader);
            // Key and value are both read before this check so the stream stays aligned; a pair
            // with a null part is skipped because a Hashtable accepts no null key or value, so the
            // result can hold fewer entries than size.
            if (key != null && value != null) {
                table.put(key, value);
            }
        }
        return table;
    }

    public static void writeStringMap(Parcel dest, int flags, Hashtable<String, String> map) {
        writeHashtable(dest, flags, map);
    }

    public static Hashtable<String, String> readStringMap(Parcel in, Class<String> keyClass, Class<String> valueClass) {
        return readHashtable(in, keyClass, valueClass);
    }

    public static void writeStringTable(Parcel dest, String[][] table) {
        if (table == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(table.length);
        for (String[] row : table) {
            // Each row goes through writeStringArray, which records its own length, so rows may
            // differ in length and a null row reads back as null.
            dest.writeStringArray(row);
        }
    }

    public static String[][] readStringTable(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        String[][] table = new String[size][];
        for (int i = 0; i < size; i++) {
            table[i] = in.createStringArray();
        }
        return table;
    }

    /** Branch cities: the same layout as writeStringTable. */
    public static void writeList(Parcel dest, String[][] rows) {
        writeStringTable(dest, rows);
    }

    /** Reads what writeList wrote. */
    public static String[][] readString(Parcel in) {
        return readStringTable(in);
    }

    public static void writeTableMap(Parcel dest, int flags, Hashtable<String, String[][]> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, String[][]> e : map.entrySet()) {
            dest.writeString(e.getKey());
            writeStringTable(dest, e.getValue());
        }
    }

    public static Hashtable<String, String[][]> readTableMap(Parcel in, Class<String> keyClass, Class<String> valueClass) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Hashtable<String, String[][]> map = new Hashtable<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // The nested table is read in full before the null check, so the next key starts at
            // the right place even when this entry is then dropped.
            String[][] value = readStringTable(in);
            if (key != null && value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    public static void writeMap(Parcel dest, int flags, Hashtable<String, String[][]> map) {
        writeTableMap(dest, flags, map);
    }

    public static Hashtable<String, String[][]> readMap(Parcel in, Class<String> keyClass, Class<String> valueClass) {
        return readTableMap(in, keyClass, valueClass);
    }

    /** Lists of Parcelables per key, e.g. the accounts of each market. */
    public static <K, V extends Parcelable> void writeMap(Parcel dest, int flags, Map<K, List<V>> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<K, List<V>> e : map.entrySet()) {
            dest.writeValue(e.getKey());
            dest.writeTypedList(e.getValue());
        }
    }

    /**
     * Reads what writeMap wrote for lists of Parcelables. keepOrder gives a LinkedHashMap in the
     * written order, otherwise a HashMap.
     */
    @SuppressWarnings("unchecked")
    public static <K, V extends Parcelable> Map<K, List<V>> readMap(Parcel in, Class<K> keyClass, Parcelable.Creator<V> creator, boolean keepOrder) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Map<K, List<V>> map = keepOrder ? new LinkedHashMap<K, List<V>>() : new HashMap<K, List<V>>();
        for (int i = 0; i < size; i++) {
            // Unlike the Hashtable readers, this keeps null keys and null lists, since HashMap and
            // LinkedHashMap accept them.
            K key = (K) in.readValue(keyClass.getClassLoader());
            ArrayList<V> list = in.createTypedArrayList(creator);
            map.put(key, list);
        }
        return map;
    }

    public static void writeUDIArray(Parcel dest, UserDetailInfo[] array) {
        // writeTypedArray records the length and each element's flattened form, and readUDIArray
        // must read it back through UserDetailInfo.CREATOR at the same point in the stream.
        dest.writeTypedArray(array, 0);
    }

    public static UserDetailInfo[] readUDIArray(Parcel in) {
        return in.createTypedArray(UserDetailInfo.CREATOR);
    }
}
