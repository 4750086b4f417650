package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A list answer of the quote server as text lines: header is its first line ("#RESULT=...;
 * COUNT=..."), lines every line of the body in order, the header included (index 0), so the
 * entries start at index 1.
 */
public class StockListResult {

    public String header = "";
    public final List<String> lines = new ArrayList<String>();

    /** Splits an answer body into its lines (blank lines dropped, "\r" removed). */
    public static StockListResult parse(String text) {
        StockListResult result = new StockListResult();
        if (text == null) {
            return result;
        }
        for (String line : text.split("\n")) {
            String l = line.replace("\r", "");
            if (l.trim().length() == 0) {
                continue;
            }
            result.lines.add(l);
        }
        if (!result.lines.isEmpty() && result.lines.get(0).startsWith("#")) {
            result.header = result.lines.get(0);
        }
        return result;
    }

    /** The number of entries (lines after the header). */
    public int size() {
        return header.length() > 0 ? lines.size() - 1 : lines.size();
    }
}
