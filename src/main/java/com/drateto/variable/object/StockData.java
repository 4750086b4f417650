package com.drateto.variable.object;

import com.drateto.telegram.parser.ParseResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A quote answer read also as a table (ParserTelegram.parse): besides the items, a code's legal
 * persons (institutional investors) days, newest first, and the sums of its periods. The periods
 * are the header's DAYS (e.g. "20,60,120,240"); for period p (0 to 3) value(4p+1)..value(4p+4) are
 * the foreign investors', investment trusts' and dealers' net buy and their total over that many
 * days (header keys V1..V16). rowCount is the number of periods that have sums.
 */
public class StockData extends ParseResult {

    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
    public String value6;
    public String value7;
    public String value8;
    public String value9;
    public String value10;
    public String value11;
    public String value12;
    public String value13;
    public String value14;
    public String value15;
    public String value16;
    public int rowCount;
    public ArrayList<StockRow> rows = new ArrayList<StockRow>();

    /** Takes the items and header figures of a parsed quote answer. */
    public void setItems(ParseResult parsed) {
        items.clear();
        items.addAll(parsed.items);
        count = parsed.count;
        resultCount = parsed.resultCount;
        totalCount = parsed.totalCount;
        total = parsed.total;
        totalPage = parsed.totalPage;
        status = parsed.status;
        date = parsed.date;
        time = parsed.time;
        message = parsed.message;
    }

    /** The table part: the header's DAYS and V1..V16, and a StockRow per line with a DATE. */
    public void setTable(Map<String, String> header, List<Map<String, String>> lines) {
        String[] sums = new String[16];
        for (int i = 0; i < 16; i++) {
            sums[i] = header.get("V" + (i + 1));
        }
        value1 = sums[0];
        value2 = sums[1];
        value3 = sums[2];
        value4 = sums[3];
        value5 = sums[4];
        value6 = sums[5];
        value7 = sums[6];
        value8 = sums[7];
        value9 = sums[8];
        value10 = sums[9];
        value11 = sums[10];
        value12 = sums[11];
        value13 = sums[12];
        value14 = sums[13];
        value15 = sums[14];
        value16 = sums[15];
        rowCount = 0;
        String days = header.get("DAYS");
        if (days != null && days.trim().length() > 0) {
            for (int p = 0; p < days.split(",").length && p < 4; p++) {
                if (sums[4 * p] != null || sums[4 * p + 3] != null) {
                    rowCount = p + 1;
                }
            }
        }
        rows.clear();
        for (Map<String, String> line : lines) {
            if (line.get("DATE") != null) {
                rows.add(StockRow.from(line));
            }
        }
    }
}
