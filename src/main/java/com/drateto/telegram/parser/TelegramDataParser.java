/*
 * Turns chart answers into the app's objects. parseTicks reads the first '#' header for FROM,
 * TOTAL and DATE. It then makes each row that has a PRICE and a TIME into one numeric tick row,
 * placed by its minutes from the first session's start, and keeps a running high and low.
 * parseTrend reads every header it meets and turns each TIME line into a trend item of raw
 * strings. parseDiagram hands the bytes to DiagramData, and the number helpers return a default
 * instead of throwing.
 */
package com.drateto.telegram.parser;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.PriceSeries;
import com.drateto.variable.object.STKItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/** Parsers of the chart answers (ticks as a price series, range diagrams). */
public final class TelegramDataParser {

    private TelegramDataParser() {
    }

    /**
     * A TICK answer ("#RESULT=000;COUNT=..;TOTAL=..;FROM=.." then TIME / PRICE / VOL lines, oldest
     * first) as the item's price series: each tick's minute is counted from the session open
     * (09:00); high / low are the running extremes.
     */
    public static PriceSeries parseTicks(STKItem item, byte[] content) {
        // Null content is read as no text, so the result is an empty series rather than an
        // exception.
        String text = content == null ? "" : new String(content, StandardCharsets.UTF_8);
        PriceSeries series = new PriceSeries();
        int from = 0;
        int total = 0;
        // Only the first header line is read; FROM is the index of this answer's first tick in the
        // whole day, and a missing or unreadable value counts as 0.
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("#")) {
                Map<String, String> head = ParserTelegram.parsePairs(line.substring(1));
                from = toInt(head.get("FROM"), 0);
                total = toInt(head.get("TOTAL"), 0);
                if (head.get("DATE") != null) {
                    series.date = head.get("DATE");
                }
                break;
            }
        }
        // The first session's start as minutes past midnight, e.g. 09:00 gives 540.
        int openMinute = series.sessionTimes[0][0] * 60 + series.sessionTimes[0][1];
        ArrayList<double[]> rows = new ArrayList<double[]>();
        double high = -Double.MAX_VALUE, low = Double.MAX_VALUE;
        for (Map<String, String> r : ParserTelegram.parseRows(text)) {
            // Rows missing a price or a time, and error rows, are skipped and take no index.
            if (r.get("PRICE") == null || r.get("TIME") == null || r.containsKey("ERROR")) {
                continue;
            }
            double price = toDouble(r.get("PRICE"));
            String time = r.get("TIME").trim();
            int hhmmss = toInt(time, 0);
            // TIME is hhmmss read as a number: 101530 gives 10*60+15 = 615 minutes, and the
            // seconds are dropped.
            int minute = (hhmmss / 10000) * 60 + (hhmmss / 100) % 100;
            // Ticks earlier than the open are taken as after midnight: with the open at 540,
            // minute 30 (00:30) gives 1440-540+30 = 930, while minute 615 gives 75.
            int fromOpen = minute >= openMinute ? minute - openMinute : 1440 - openMinute + minute;
            high = Math.max(high, price);
            low = Math.min(low, price);
            // Row layout: absolute index (FROM plus position), hhmmss, minutes from open, price,
            // running high, running low, volume; the high and low already include this tick.
            rows.add(new double[]{from + rows.size(), hhmmss, fromOpen, price, high, low, toDouble(r.get("VOL"))});
        }
        series.ticks = rows.toArray(new double[0][]);
        series.tickCount = series.ticks.length;
        // TOTAL may lag behind the ticks received: with FROM=90, TOTAL=100 and 15 ticks,
        // totalCount becomes 105 and the next request starts at index 105.
        series.totalCount = Math.max(total, from + series.tickCount);
        series.nextIndex = from + series.tickCount;
        if (series.tickCount > 0) {
            // Zero-padded to six digits so that 93000 reads as 093000.
            series.startTime = String.format(java.util.Locale.ROOT, "%06d", (int) series.ticks[0][PriceSeries.TIME]);
        }
        // With no DATE header, the item's year, month and day strings are joined as they stand.
        if ((series.date == null || series.date.isEmpty()) && item != null && item.year != null
                && item.month != null && item.day != null) {
            series.date = item.year + item.month + item.day;
        }
        return series;
    }

    /** A RANGE answer of a code as its diagram data (type "1": the minute range diagram). */
    public static DiagramData parseDiagram(String code, String type, byte[] content) {
        DiagramData data = new DiagramData(content);
        // A null code is stored as an empty string.
        data.code = code == null ? "" : code;
        return data;
    }

    /**
     * Null or unparsable text gives def.
     */
    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Null, blank or unparsable text gives 0, so a bad price or volume does not stop the parse.
     */
    private static double toDouble(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /**
     * A TREND answer: "#RESULT=000;CODE=..;DAYS=d1,d2,.." then "TIME=yyyyMMddHHmm;CLOSE=..;HIGH=..;
     * LOW=..;VOL=..;RANGE=.." lines, oldest first.
     */
    public static com.drateto.telegram.object.AA5Dtrend parseTrend(STKItem item, String text) {
        com.drateto.telegram.object.AA5Dtrend trend = new com.drateto.telegram.object.AA5Dtrend();
        trend.code = item == null ? null : item.code;
        java.util.ArrayList<com.drateto.telegram.object.AA5DtrendItem> ticks = new java.util.ArrayList<com.drateto.telegram.object.AA5DtrendItem>();
        // Unlike parseTicks, header lines are read wherever they occur, and a later one overrides
        // CODE and DAYS.
        if (text != null) {
            for (String line : text.split("\r?\n")) {
                if (line.startsWith("#")) {
                    java.util.Map<String, String> h = com.drateto.telegram.parser.ParserTelegram.parsePairs(line.substring(1));
                    if (h.get("CODE") != null) {
                        trend.code = h.get("CODE");
                    }
                    if (h.get("DAYS") != null && h.get("DAYS").length() > 0) {
                        trend.days = h.get("DAYS").split(",");
                    }
                    continue;
                }
                java.util.Map<String, String> p = com.drateto.telegram.parser.ParserTelegram.parsePairs(line);
                String t = p.get("TIME");
                // Lines whose TIME is missing or shorter than the twelve characters of
                // yyyyMMddHHmm are dropped.
                if (t == null || t.length() < 12) {
                    continue;
                }
                com.drateto.telegram.object.AA5DtrendItem it = new com.drateto.telegram.object.AA5DtrendItem();
                it.time = t;
                // Month/day and hour:minute are cut from fixed positions of TIME; the other fields
                // stay raw strings and are null when absent.
                it.dayFormat = t.substring(4, 6) + "/" + t.substring(6, 8);
                it.timeFormat = t.substring(8, 10) + ":" + t.substring(10, 12);
                it.close = p.get("CLOSE");
                it.high = p.get("HIGH");
                it.low = p.get("LOW");
                it.volume = p.get("VOL");
                it.range = p.get("RANGE");
                ticks.add(it);
            }
        }
        trend.tick = ticks.toArray(new com.drateto.telegram.object.AA5DtrendItem[0]);
        return trend;
    }
}
