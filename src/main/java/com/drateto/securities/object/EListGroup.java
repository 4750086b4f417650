package com.drateto.securities.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One exchange of the overseas futures list (ELIST): its code and name, and its products by
 * product code.
 */
public class EListGroup {

    /** A product of an exchange: its code and name, the exchange, and its contracts (codes and names). */
    public static class EListEntry {
        public String productCode = "";
        public String productName = "";
        public String exchangeCode = "";
        public final List<String> contractCodes = new ArrayList<String>();
        public final List<String> contractNames = new ArrayList<String>();
    }

    public String code = "";
    public String name = "";
    public final LinkedHashMap<String, EListEntry> entries = new LinkedHashMap<String, EListEntry>();

    public EListGroup(String code, String name) {
        this.code = code == null ? "" : code;
        this.name = name == null ? "" : name;
    }
}
