package com.drateto.variable.object.nativeafter;

import java.util.Map;

/**
 * One period of a company finance table (cash flow, ratios, monthly revenue, balance sheet): its
 * period yq and the values a..r, each table giving the letters its own meaning.
 */
public class FinancialItem {
    public String yq = "";
    public String a = "";
    public String b = "";
    public String c = "";
    public String d = "";
    public String e = "";
    public String f = "";
    public String g = "";
    public String h = "";
    public String i = "";
    public String j = "";
    public String k = "";
    public String l = "";
    public String m = "";
    public String n = "";
    public String o = "";
    public String p = "";
    public String q = "";
    public String r = "";

    /** The item of one answer line's pairs (YQ and the lower-case letters). */
    public static FinancialItem from(Map<String, String> pairs) {
        FinancialItem item = new FinancialItem();
        item.yq = value(pairs, "YQ");
        for (char key = 'a'; key <= 'r'; key++) {
            item.set(String.valueOf(key), value(pairs, String.valueOf(key)));
        }
        return item;
    }

    private static String value(Map<String, String> pairs, String key) {
        String v = pairs.get(key);
        return v == null ? "" : v;
    }

    /** The value under a letter key ("a".."r"), "yq" the period; "" for any other key. */
    public String get(String key) {
        if (key == null) {
            return "";
        }
        switch (key) {
            case "yq": return yq;
            case "a": return a;
            case "b": return b;
            case "c": return c;
            case "d": return d;
            case "e": return e;
            case "f": return f;
            case "g": return g;
            case "h": return h;
            case "i": return i;
            case "j": return j;
            case "k": return k;
            case "l": return l;
            case "m": return m;
            case "n": return n;
            case "o": return o;
            case "p": return p;
            case "q": return q;
            case "r": return r;
            default: return "";
        }
    }

    /** Sets the value under a letter key ("a".."r") or "yq"; other keys are ignored. */
    public void set(String key, String value) {
        String v = value == null ? "" : value;
        switch (key) {
            case "yq": yq = v; break;
            case "a": a = v; break;
            case "b": b = v; break;
            case "c": c = v; break;
            case "d": d = v; break;
            case "e": e = v; break;
            case "f": f = v; break;
            case "g": g = v; break;
            case "h": h = v; break;
            case "i": i = v; break;
            case "j": j = v; break;
            case "k": k = v; break;
            case "l": l = v; break;
            case "m": m = v; break;
            case "n": n = v; break;
            case "o": o = v; break;
            case "p": p = v; break;
            case "q": q = v; break;
            case "r": r = v; break;
            default: break;
        }
    }
}
