/*
 * Stores string tables, branch matrices and id or integer maps in a Bundle as Serializable values
 * and reads them back. Most put methods are aliases that end in bundle.putSerializable. The
 * getters read the raw value with bundle.get and pass it to one of two converters: toHashtable for
 * map-shaped values and toMatrix for two-dimensional string arrays. getTableMap combines both,
 * running toMatrix on each map value. A missing key gives null from every getter rather than an
 * empty table.
 */
package com.drateto.securities.utility;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Puts the account tables (string tables, branch matrices, id maps) into a Bundle and reads them
 * back. Tables go in as Serializable values; a Bundle that went through a Parcel hands a Map back
 * as a HashMap and a String[][] as an Object[], so the getters rebuild the original types.
 */
public class BundleHelper {

    public static void putStringTable(Bundle bundle, String key, Hashtable<String, String> table) {
        bundle.putSerializable(key, table);
    }

    public static void putStringTable(Bundle bundle, String key, String[][] table) {
        bundle.putSerializable(key, table);
    }

    /**
     * Reads what either putStringTable wrote: the caller's type picks a Hashtable of strings or a
     * String[][].
     */
    @SuppressWarnings("unchecked")
    public static <T> T getStringTable(Bundle bundle, String key) {
        // A Map value is rebuilt as a Hashtable, and anything else, null included, goes to
        // toMatrix. The cast to the caller's T is unchecked, so a wrong T fails only where the
        // caller uses the result.
        Object value = bundle.get(key);
        if (value instanceof Map) {
            return (T) toHashtable((Map<?, ?>) value);
        }
        return (T) toMatrix(value);
    }

    public static void putStringMap(Bundle bundle, String key, Hashtable<String, String> map) {
        bundle.putSerializable(key, map);
    }

    public static Hashtable<String, String> getStringMap(Bundle bundle, String key) {
        // A stored value that is not a Map throws ClassCastException here, while a missing key
        // gives null.
        return toHashtable((Map<?, ?>) bundle.get(key));
    }

    public static void putIdTable(Bundle bundle, String key, Hashtable<String, String> table) {
        putStringMap(bundle, key, table);
    }

    public static void putIntegerTable(Bundle bundle, String key, Hashtable<String, Integer> table) {
        bundle.putSerializable(key, table);
    }

    public static Hashtable<String, Integer> getIntegerTable(Bundle bundle, String key) {
        // Values are not checked to be Integer, because the cast in toHashtable is unchecked, so a
        // wrong value type surfaces only when an entry is read.
        return toHashtable((Map<?, ?>) bundle.get(key));
    }

    public static void putTableMap(Bundle bundle, String key, Hashtable<String, String[][]> map) {
        bundle.putSerializable(key, map);
    }

    public static Hashtable<String, String[][]> getTableMap(Bundle bundle, String key) {
        Map<?, ?> map = (Map<?, ?>) bundle.get(key);
        if (map == null) {
            return null;
        }
        Hashtable<String, String[][]> table = new Hashtable<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String[][] rows = toMatrix(e.getValue());
            // Entries with a null key or a null row array are dropped, and a non-String key is
            // stored under its String.valueOf text, e.g. 7 becomes "7".
            if (e.getKey() != null && rows != null) {
                table.put(String.valueOf(e.getKey()), rows);
            }
        }
        return table;
    }

    public static void putValue(Bundle bundle, String key, Hashtable<String, String[][]> branches) {
        putTableMap(bundle, key, branches);
    }

    public static void putStringArrayTable(Bundle bundle, String key, Hashtable<String, String[][]> branches) {
        putTableMap(bundle, key, branches);
    }

    public static Hashtable<String, String[][]> getBranchData(Bundle bundle, String key) {
        return getTableMap(bundle, key);
    }

    public static Hashtable<String, String[][]> getStringMatrixTable(Bundle bundle, String key) {
        return getTableMap(bundle, key);
    }

    public static void putCityArray(Bundle bundle, String key, String[][] cities) {
        bundle.putSerializable(key, cities);
    }

    public static void putStringArray2D(Bundle bundle, String key, String[][] cities) {
        bundle.putSerializable(key, cities);
    }

    public static String[][] getBranchCities(Bundle bundle, String key) {
        return toMatrix(bundle.get(key));
    }

    public static String[][] getStringMatrix(Bundle bundle, String key) {
        return toMatrix(bundle.get(key));
    }

    public static <T extends Parcelable> void putList(Bundle bundle, String key, List<T> list) {
        // The list is copied into an ArrayList because putParcelableArrayList takes an ArrayList,
        // and a null list stores null under the key.
        bundle.putParcelableArrayList(key, list == null ? null : new ArrayList<Parcelable>(list));
    }

    @SuppressWarnings("unchecked")
    private static <V> Hashtable<String, V> toHashtable(Map<?, ?> map) {
        if (map == null) {
            return null;
        }
        // A Hashtable is returned itself, not copied, so changes to it reach whoever else holds
        // that instance.
        if (map instanceof Hashtable) {
            return (Hashtable<String, V>) map;
        }
        Hashtable<String, V> table = new Hashtable<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Hashtable rejects null keys and values, so such entries are skipped here instead of
            // throwing NullPointerException.
            if (e.getKey() != null && e.getValue() != null) {
                table.put(String.valueOf(e.getKey()), (V) e.getValue());
            }
        }
        return table;
    }

    private static String[][] toMatrix(Object value) {
        // Null and a real String[][] pass through unchanged. Any other value must be an Object[]
        // whose rows are String[] or Object[] holding Strings.
        if (value == null || value instanceof String[][]) {
            return (String[][]) value;
        }
        Object[] rows = (Object[]) value;
        String[][] matrix = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] instanceof String[]) {
                matrix[i] = (String[]) rows[i];
            } else if (rows[i] != null) {
                Object[] cells = (Object[]) rows[i];
                matrix[i] = new String[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    matrix[i][j] = (String) cells[j];
                }
            }
        }
        return matrix;
    }
}
