package com.drateto.variable.object;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The server's menu files (ELIST, PLIST, OLIST, ...) once downloaded, with their versions. One
 * file is selected at a time and the lookups read that file.
 *
 * A menu file is a properties text: "Menu" lists the entries' names, and entry i has comma lists
 * "Menu{i}_Name", "Menu{i}_Value" and "Menu{i}_Market" (sub-item names, codes and markets, paired
 * by position).
 */
public class MenuCache {

    public static boolean elistLoaded = false;
    public static boolean plistLoaded = false;
    public static boolean olistLoaded = false;

    private static MenuCache instance;

    private final Map<String, Properties> menus = new HashMap<>();
    private final Map<String, String> versions = new HashMap<>();
    private String selectedFile;

    private MenuCache() {
    }

    public static synchronized MenuCache getInstance() {
        if (instance == null) {
            instance = new MenuCache();
        }
        return instance;
    }

    /** Makes fileName the file that the lookups read. */
    public synchronized void selectFile(String fileName) {
        selectedFile = fileName;
    }

    public void select(String fileName) {
        selectFile(fileName);
    }

    public synchronized String getSelectedFile() {
        return selectedFile;
    }

    /** Stores a downloaded (or locally read) menu file. */
    public synchronized void setMenu(Properties menu, String fileName) {
        menus.put(fileName, menu);
    }

    /**
     * Stores the version the server reported for a file: the properties hold it under the file's
     * name or under VERSION.
     */
    public synchronized void setVersion(String fileName, Properties version) {
        String v = version.getProperty(fileName, version.getProperty("VERSION"));
        if (v != null) {
            versions.put(fileName, v.trim());
        }
    }

    /** The version of the file held here, "0" when none is held (the server then sends it). */
    public synchronized String getVersion(String fileName) {
        String v = versions.get(fileName);
        return v != null ? v : "0";
    }

    /** The entry names of the selected file, or null when it is not loaded. */
    public synchronized String[] getMenuNames() {
        Properties menu = selected();
        if (menu == null) {
            return null;
        }
        return split(menu.getProperty("Menu"));
    }

    /** The sub-item names of entry pos of the selected file. */
    public synchronized String[] getNames(int pos) {
        return entry(pos, "_Name");
    }

    /** The sub-item codes of entry pos of the selected file. */
    public synchronized String[] getValues(int pos) {
        return entry(pos, "_Value");
    }

    /** The sub-item markets of entry pos of the selected file. */
    public synchronized String[] getMarkets(int pos) {
        return entry(pos, "_Market");
    }

    /** Drops every file and version, and marks the lists as not loaded. */
    public synchronized void clear() {
        menus.clear();
        versions.clear();
        elistLoaded = false;
        plistLoaded = false;
        olistLoaded = false;
    }

    private Properties selected() {
        return selectedFile == null ? null : menus.get(selectedFile);
    }

    private String[] entry(int pos, String suffix) {
        Properties menu = selected();
        if (menu == null) {
            return new String[0];
        }
        return split(menu.getProperty("Menu" + pos + suffix));
    }

    private static String[] split(String list) {
        if (list == null || list.length() == 0) {
            return new String[0];
        }
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /** The version of a file to send with its request; same as getVersion. */
    public String getFileCode(String fileName) {
        return getVersion(fileName);
    }

    /** Stores a menu file from its text (properties form). */
    public void saveData(String text, String fileName) {
        Properties menu = new Properties();
        try {
            menu.load(new java.io.StringReader(text == null ? "" : text));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        setMenu(menu, fileName);
    }

    /**
     * Stores the version the server reported for a file from its text: properties holding it
     * under the file's name or VERSION, or the plain version.
     */
    public void saveVersion(String fileName, String versionText) {
        if (versionText == null) {
            return;
        }
        Properties version = new Properties();
        try {
            version.load(new java.io.StringReader(versionText));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (version.getProperty(fileName) == null && version.getProperty("VERSION") == null) {
            version.setProperty("VERSION", versionText.trim());
        }
        setVersion(fileName, version);
    }
}
