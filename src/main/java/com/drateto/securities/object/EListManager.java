package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;

import com.drateto.finance.sqlite.util.DatabaseUtil;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The overseas futures lists the trade server sends as files (ELIST: exchanges and products), kept
 * in the app's store with their version and read as exchange groups. The file is in the menu form:
 * "Menu" (menu names), then per menu i "Menu{i}_Name" / "Menu{i}_Value" (contract codes
 * "EXCHANGE/PRODUCTyyMM") / "Menu{i}_Market", comma lists.
 */
public class EListManager {

    /** Read the list from the copy kept (no download). */
    public static boolean useLocalFile = false;
    private static final String NO_VERSION = "00000000000000";
    private static EListManager instance;

    private Context context;
    private final Map<String, String> contents = new HashMap<String, String>();
    private final Map<String, String> versions = new HashMap<String, String>();

    public static synchronized EListManager getInstance() {
        if (instance == null) {
            instance = new EListManager();
        }
        return instance;
    }

    /** The version of the copy of file name kept ("00000000000000" when none), sent with the download. */
    public synchronized String getFileName(String name) {
        String version = versions.get(name);
        if (version == null && context != null) {
            version = DatabaseUtil.getStringValue(context, "ELM_VER_" + name);
        }
        return version == null || version.isEmpty() ? NO_VERSION : version;
    }

    /** Keeps a downloaded file (the file answer: STATUS 1 with DATA and VER; STATUS 0 keeps the copy). */
    public synchronized void saveFile(Context context, Bundle file, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        byte[] data = file.getByteArray("DATA");
        if (data == null) {
            return;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        contents.put(name, text);
        String version = file.getString("VER", NO_VERSION);
        versions.put(name, version);
        DatabaseUtil.putBytesValue(this.context, "ELM_DATA_" + name, data);
        DatabaseUtil.saveValue(this.context, "ELM_VER_" + name, version);
    }

    /** Forgets the copy of file name held in memory (the stored one is read again). */
    public synchronized void clear(String name) {
        contents.remove(name);
        versions.remove(name);
    }

    /** The exchanges of file name, in the file's order; empty when no copy is kept. */
    public synchronized ArrayList<EListGroup> getGroups(String name) {
        String text = contents.get(name);
        if (text == null && context != null) {
            byte[] stored = DatabaseUtil.getBytesValue(context, "ELM_DATA_" + name);
            if (stored != null) {
                text = new String(stored, StandardCharsets.UTF_8);
                contents.put(name, text);
            }
        }
        ArrayList<EListGroup> groups = new ArrayList<EListGroup>();
        if (text == null) {
            return groups;
        }
        Properties p = new Properties();
        try {
            p.load(new StringReader(text));
        } catch (IOException e) {
            return groups;
        }
        Map<String, EListGroup> byCode = new java.util.LinkedHashMap<String, EListGroup>();
        String[] menus = p.getProperty("Menu", "").split(",");
        for (int i = 0; i < menus.length; i++) {
            String[] names = p.getProperty("Menu" + i + "_Name", "").split(",");
            String[] codes = p.getProperty("Menu" + i + "_Value", "").split(",");
            for (int j = 0; j < codes.length; j++) {
                String code = codes[j].trim();
                int slash = code.indexOf('/');
                if (slash <= 0 || code.length() < slash + 5) {
                    continue;
                }
                String exchange = code.substring(0, slash);
                String product = code.substring(slash + 1, code.length() - 4);
                String label = j < names.length ? names[j].trim() : code;
                EListGroup group = byCode.get(exchange);
                if (group == null) {
                    group = new EListGroup(exchange, exchange);
                    byCode.put(exchange, group);
                }
                EListGroup.EListEntry entry = group.entries.get(product);
                if (entry == null) {
                    entry = new EListGroup.EListEntry();
                    entry.productCode = product;
                    int space = label.lastIndexOf(' ');
                    entry.productName = space > 0 ? label.substring(0, space) : label;
                    entry.exchangeCode = exchange;
                    group.entries.put(product, entry);
                }
                entry.contractCodes.add(code);
                entry.contractNames.add(label);
            }
        }
        groups.addAll(byCode.values());
        return groups;
    }
}
