package com.drateto.widget.object;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The warrants of one page of the warrant list, in the order of the answer. Each item holds the
 * fields of its answer line (CODE, NAME, KIND, DEAL, UPDN, BUY, SELL, VOL, UNAME, UCODE, UDEAL,
 * UUPDN, STRIKE, RATIO, MONEY, DAYS, LEVER, IV, ISSUER, EXPIRY).
 */
public class OptionDataSet implements Cloneable {

    /** One warrant of the list. */
    public static class Item {
        private final Map<String, String> fields;

        public Item(Map<String, String> fields) {
            this.fields = fields;
        }

        private String get(String key) {
            String v = fields.get(key);
            return v == null || v.length() == 0 ? "--" : v;
        }

        public String getCode() {
            return fields.get("CODE");
        }

        public String getPrice() {
            return get("DEAL");
        }

        public String getChange() {
            return get("UPDN");
        }

        /** The best bid. */
        public String getColumn4Value() {
            return get("BUY");
        }

        /** The best ask. */
        public String getColumn5Value() {
            return get("SELL");
        }

        /** The volume. */
        public String getColumn6Value() {
            return get("VOL");
        }

        public String getUnderlyingName() {
            return get("UNAME");
        }

        public String getUnderlyingCode() {
            return fields.get("UCODE");
        }

        public String getUnderlyingPrice() {
            return get("UDEAL");
        }

        public String getUnderlyingChange() {
            return get("UUPDN");
        }

        /** The strike. */
        public String getColumn10Value() {
            return get("STRIKE");
        }

        /** The exercise ratio. */
        public String getColumn11Value() {
            return get("RATIO");
        }

        /** How far in (+) or out of (-) the money, in %. */
        public String getMoneyness() {
            return get("MONEY");
        }

        /** Days to expiry. */
        public String getColumn13Value() {
            return get("DAYS");
        }

        /** The effective leverage. */
        public String getColumn14Value() {
            return get("LEVER");
        }

        /** The implied volatility, in %. */
        public String getColumn15Value() {
            return get("IV");
        }

        /** The issuer. */
        public String getColumn16Value() {
            return get("ISSUER");
        }

        /** The expiry date. */
        public String getColumn17Value() {
            return get("EXPIRY");
        }

        String field(String key) {
            return fields.get(key);
        }
    }

    /** The answer keys of the list's columns: 0 the name, then the data columns in order. */
    public static final String[] COLUMN_KEYS = {"NAME", "KIND", "DEAL", "UPDN", "BUY", "SELL", "VOL", "UNAME",
            "UDEAL", "UUPDN", "STRIKE", "RATIO", "MONEY", "DAYS", "LEVER", "IV", "ISSUER", "EXPIRY"};

    private List<Item> items = new ArrayList<Item>();

    public void add(Map<String, String> fields) {
        items.add(new Item(fields));
    }

    public int getCount() {
        return items.size();
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    public String getName(int position) {
        return items.get(position).get("NAME");
    }

    /** A shorter name to show in place of the name, or null when the answer gives none. */
    public String getDisplayName(int position) {
        return items.get(position).field("DNAME");
    }

    /** 認購 (call) or 認售 (put). */
    public String getCallPutType(int position) {
        return items.get(position).get("KIND");
    }

    /** A copy holding the same warrants in the same order; sorting the copy leaves this one. */
    @Override
    public OptionDataSet clone() {
        try {
            OptionDataSet copy = (OptionDataSet) super.clone();
            copy.items = new ArrayList<Item>(items);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sorts the warrants by a column (0 the name, 1.. the data columns as COLUMN_KEYS): numbers
     * (a trailing % and a leading + are ignored) by value, other texts by text; rows without a
     * value go last. order 0 ascending, 1 descending.
     */
    public void sort(int column, final int order) {
        if (column < 0 || column >= COLUMN_KEYS.length) {
            return;
        }
        final String key = COLUMN_KEYS[column];
        java.util.Collections.sort(items, new java.util.Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                String va = a.field(key);
                String vb = b.field(key);
                boolean ea = va == null || va.length() == 0 || "--".equals(va);
                boolean eb = vb == null || vb.length() == 0 || "--".equals(vb);
                if (ea || eb) {
                    return ea == eb ? 0 : (ea ? 1 : -1);
                }
                int c;
                Double na = number(va);
                Double nb = number(vb);
                if (na != null && nb != null) {
                    c = Double.compare(na, nb);
                } else {
                    c = va.compareTo(vb);
                }
                return order == 0 ? c : -c;
            }
        });
    }

    private static Double number(String text) {
        String t = text.trim().replace("%", "").replace(",", "");
        if (t.startsWith("+")) {
            t = t.substring(1);
        }
        try {
            return Double.valueOf(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
