package com.drateto.variable.object;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.drateto.telegram.parser.ParserTelegram;

/**
 * The buy/sell ability diagrams: per time ("TIME=HHmm") the three order classes' averages (AC, AS,
 * AT), totals (TC, TS, TT) and counts (NC, NS, NT). Data type 0 draws the averages, 1 the totals,
 * 2 the counts, each as three lines: circle and square as the diagram's pair, star as its third
 * line. rangeItems, totalItems and dailyItems hold each time's three figures of the averages,
 * totals and counts; rangeKeys the session of the time axis (RTDiagram_Range).
 */
public class BuySellData extends DiagramData {

    public java.util.ArrayList<double[]> rangeItems = new java.util.ArrayList<double[]>();
    public java.util.ArrayList<double[]> totalItems = new java.util.ArrayList<double[]>();
    public java.util.ArrayList<double[]> dailyItems = new java.util.ArrayList<double[]>();
    public String[] rangeKeys;

    public BuySellData(byte[] body) {
        super();
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
        java.util.List<Map<String, String>> rows = ParserTelegram.parseRows(text);
        // the answer lists the newest time first; the diagram runs oldest first
        for (int r = rows.size() - 1; r >= 0; r--) {
            Map<String, String> row = rows.get(r);
            if (row.get("TIME") == null) {
                continue;
            }
            double[] avg = {number(row, "AC"), number(row, "AS"), number(row, "AT")};
            double[] total = {number(row, "TC"), number(row, "TS"), number(row, "TT")};
            double[] num = {number(row, "NC"), number(row, "NS"), number(row, "NT")};
            rangeItems.add(avg);
            totalItems.add(total);
            dailyItems.add(num);
            add(TimeItem.parse(row.get("TIME")), new double[]{avg[0], avg[1], total[0], total[1], num[0], num[1]});
            thirdValueList.add(new double[]{avg[2], total[2], num[2]});
        }
    }

    @Override
    public int[] getSessionMinutes() {
        if ((range == null || range.length < 2) && rangeKeys != null) {
            range = rangeKeys;
        }
        return super.getSessionMinutes();
    }

    private static double number(Map<String, String> row, String key) {
        try {
            String v = row.get(key);
            return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
