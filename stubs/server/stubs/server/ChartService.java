package stubs.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Chart functions of the quote stand-in, answered from ticks.csv and stocks.csv.
 * JBDIAGRAM (MARKET: "01" / "1" / "01ZZ" / "POW" listed, "02" / "2" / "02ZZ" / "OTC" OTC; FROM:
 * HHmm, only later minutes): the market breadth per minute of the market's stocks (no indexes),
 * one line "TIME=HHmm;V1=..;..;V6=.." per minute with ticks: V1 / V2 the stocks trading above /
 * below their previous close at that minute, V3 / V4 the trades so far at the ask or above /
 * at the bid or below, V5 / V6 the average lots of those trades.
 * RANGE (CODE; COUNT: at most that many minutes, the latest): the minute diagram of a code from its
 * ticks, one line "TIME=HHmm;V1=..;..;V6=.." per minute with trades: V1 the last price, V2 the
 * volume-weighted average price so far, V3 the minute's volume, V4 the volume so far, V5 / V6 the
 * bid / ask of the minute's last trade.
 * TECH (CODE; FREQ: N1 / N5 / N15 / N30 / N60 minute bars from ticks.csv on the quote's DATE, D /
 * W / M bars from daily.csv, a week or month stamped with its last trading day; END: "" for the
 * latest bars, else the bars from that time on; LIMIT: at most that many, the latest; REVERT "Y"
 * answers the same bars, the data has no dividends to adjust for): the K bars of the technical
 * diagram, body "S=code\u0002T=freq\u0002C=count\u0002D=" then one line
 * "time,open,high,low,close,volume" per bar, ended by "\u0003".
 */
public final class ChartService implements FrameServer.Handler {

    private final MarketData market;

    public ChartService(MarketData market) {
        this.market = market;
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        String fun = f.get("FUN") == null ? "" : f.get("FUN");
        if ("JBDIAGRAM".equals(fun)) {
            return jiangBo(f);
        }
        if ("RANGE".equals(fun)) {
            return range(f);
        }
        if ("TECH".equals(fun)) {
            return tech(f);
        }
        if ("NC".equals(fun)) {
            return nc(f);
        }
        if ("CHART2".equals(fun)) {
            return chart2(f);
        }
        if ("TREND".equals(fun)) {
            return trend(f);
        }
        return new FrameServer.Reply(fun, 0, 99, "function not supported: " + fun);
    }

    static String marketOf(String m) {
        String t = m == null ? "" : m.trim().toUpperCase();
        if (t.startsWith("2") || t.startsWith("02") || t.startsWith("OTC")) {
            return "02";
        }
        return "01";
    }

    private FrameServer.Reply jiangBo(Map<String, String> f) {
        String mt = marketOf(f.get("MARKET"));
        int from = -1;
        try {
            from = f.get("FROM") == null || f.get("FROM").trim().isEmpty() ? -1 : Integer.parseInt(f.get("FROM").trim());
        } catch (NumberFormatException e) {
            from = -1;
        }
        // minute -> ticks of that minute, each {code, price, vol, buy, sell}
        TreeMap<Integer, List<String[]>> minutes = new TreeMap<Integer, List<String[]>>();
        Map<String, BigDecimal> yClose = new TreeMap<String, BigDecimal>();
        for (String code : market.codesOfMarket("STK" + mt)) {
            Map<String, String> row = market.stock(code);
            yClose.put(code, num(row.get("YCLOSE")));
            for (Map<String, String> t : market.ticks(code)) {
                String time = t.get("TIME") == null ? "" : t.get("TIME").trim();
                if (time.length() < 4) {
                    continue;
                }
                int minute = Integer.parseInt(time.substring(0, 4));
                List<String[]> list = minutes.get(minute);
                if (list == null) {
                    list = new ArrayList<String[]>();
                    minutes.put(minute, list);
                }
                list.add(new String[]{code, t.get("PRICE"), t.get("VOL"), t.get("BUY"), t.get("SELL")});
            }
        }
        Map<String, BigDecimal> last = new TreeMap<String, BigDecimal>();
        long outCount = 0, inCount = 0, outVol = 0, inVol = 0;
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<Integer, List<String[]>> e : minutes.entrySet()) {
            for (String[] t : e.getValue()) {
                BigDecimal price = num(t[1]);
                long vol = num(t[2]).longValue();
                last.put(t[0], price);
                if (t[4] != null && !t[4].isEmpty() && price.compareTo(num(t[4])) >= 0) {
                    outCount++;
                    outVol += vol;
                } else if (t[3] != null && !t[3].isEmpty() && price.compareTo(num(t[3])) <= 0) {
                    inCount++;
                    inVol += vol;
                }
            }
            int up = 0, down = 0;
            for (Map.Entry<String, BigDecimal> p : last.entrySet()) {
                int c = p.getValue().compareTo(yClose.get(p.getKey()));
                if (c > 0) {
                    up++;
                } else if (c < 0) {
                    down++;
                }
            }
            if (e.getKey() > from) {
                lines.add(String.format("TIME=%04d;V1=%d;V2=%d;V3=%d;V4=%d;V5=%.2f;V6=%.2f", e.getKey(), up, down,
                        outCount, inCount, outCount == 0 ? 0.0 : (double) outVol / outCount,
                        inCount == 0 ? 0.0 : (double) inVol / inCount));
            }
        }
        StringBuilder sb = new StringBuilder("#RESULT=000;COUNT=" + lines.size() + ";MARKET=" + mt);
        for (String l : lines) {
            sb.append('\n').append(l);
        }
        return new FrameServer.Reply("JBDIAGRAM", 0, 0, "").put("MARKET", mt).body(sb.toString());
    }

    private static BigDecimal num(String s) {
        try {
            return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private FrameServer.Reply range(Map<String, String> f) {
        String code = f.get("CODE");
        if (market.stock(code) == null) {
            return new FrameServer.Reply("RANGE", 0, 0, "").body("#RESULT=000;COUNT=0\nCODE=" + code + ";ERROR=NO_DATA");
        }
        TreeMap<Integer, long[]> volumes = new TreeMap<Integer, long[]>();
        TreeMap<Integer, String[]> lastOf = new TreeMap<Integer, String[]>();
        for (Map<String, String> t : market.ticks(code)) {
            String time = t.get("TIME") == null ? "" : t.get("TIME").trim();
            if (time.length() < 4) {
                continue;
            }
            int minute = Integer.parseInt(time.substring(0, 4));
            long[] v = volumes.get(minute);
            if (v == null) {
                v = new long[1];
                volumes.put(minute, v);
            }
            v[0] += num(t.get("VOL")).longValue();
            lastOf.put(minute, new String[]{t.get("PRICE"), t.get("BUY"), t.get("SELL"), t.get("VOL")});
        }
        // the average price weighs every trade by its volume
        List<String> lines = new ArrayList<String>();
        BigDecimal amount = BigDecimal.ZERO;
        long total = 0;
        Map<Integer, List<Map<String, String>>> byMinute = new TreeMap<Integer, List<Map<String, String>>>();
        for (Map<String, String> t : market.ticks(code)) {
            String time = t.get("TIME") == null ? "" : t.get("TIME").trim();
            if (time.length() < 4) {
                continue;
            }
            int minute = Integer.parseInt(time.substring(0, 4));
            List<Map<String, String>> l = byMinute.get(minute);
            if (l == null) {
                l = new ArrayList<Map<String, String>>();
                byMinute.put(minute, l);
            }
            l.add(t);
        }
        for (Map.Entry<Integer, List<Map<String, String>>> e : byMinute.entrySet()) {
            for (Map<String, String> t : e.getValue()) {
                long vol = num(t.get("VOL")).longValue();
                amount = amount.add(num(t.get("PRICE")).multiply(BigDecimal.valueOf(vol)));
                total += vol;
            }
            String[] last = lastOf.get(e.getKey());
            double avg = total == 0 ? num(last[0]).doubleValue() : amount.doubleValue() / total;
            lines.add(String.format("TIME=%04d;V1=%s;V2=%.2f;V3=%d;V4=%d;V5=%s;V6=%s", e.getKey(), last[0], avg,
                    volumes.get(e.getKey())[0], total, last[1] == null ? "" : last[1], last[2] == null ? "" : last[2]));
        }
        int count = FrameServer.toInt(f.get("COUNT"), lines.size());
        List<String> page = lines.subList(Math.max(0, lines.size() - count), lines.size());
        StringBuilder sb = new StringBuilder("#RESULT=000;COUNT=" + page.size() + ";CODE=" + code);
        for (String l : page) {
            sb.append('\n').append(l);
        }
        return new FrameServer.Reply("RANGE", 0, 0, "").put("CODE", code).body(sb.toString());
    }

    private FrameServer.Reply tech(Map<String, String> f) {
        String code = f.get("CODE");
        String freq = f.get("FREQ") == null ? "D" : f.get("FREQ").trim().toUpperCase();
        Map<String, String> stock = market.stock(code);
        // bar time -> {open, high, low, close, volume}
        TreeMap<Long, BigDecimal[]> bars = new TreeMap<Long, BigDecimal[]>();
        Map<Long, Long> periodStamp = new java.util.HashMap<Long, Long>();
        if (stock != null && freq.startsWith("N")) {
            int minutes = FrameServer.toInt(freq.substring(1), 1);
            String date = stock.get("DATE") == null ? "" : stock.get("DATE").trim();
            long day = date.isEmpty() ? 0L : Long.parseLong(date);
            for (Map<String, String> t : market.ticks(code)) {
                String time = t.get("TIME") == null ? "" : t.get("TIME").trim();
                if (time.length() < 4) {
                    continue;
                }
                int m = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(2, 4));
                int start = m - m % Math.max(1, minutes);
                long key = day * 10000L + (start / 60) * 100L + start % 60;
                add(bars, key, num(t.get("PRICE")), num(t.get("PRICE")), num(t.get("PRICE")), num(t.get("PRICE")), num(t.get("VOL")));
            }
        } else if (stock != null) {
            for (Map<String, String> d : market.daily(code)) {
                String date = d.get("DATE") == null ? "" : d.get("DATE").trim();
                if (date.length() != 8) {
                    continue;
                }
                long key = periodKey(date, freq);
                BigDecimal[] bar = bars.get(key);
                if (bar != null) {
                    // the period's time moves to its latest trading day
                    bars.remove(key);
                }
                long stamp = Long.parseLong(date);
                BigDecimal[] merged = bar == null
                        ? new BigDecimal[]{num(d.get("OPEN")), num(d.get("HIGH")), num(d.get("LOW")), num(d.get("CLOSE")), num(d.get("VOL"))}
                        : new BigDecimal[]{bar[0], bar[1].max(num(d.get("HIGH"))), bar[2].min(num(d.get("LOW"))), num(d.get("CLOSE")), bar[4].add(num(d.get("VOL")))};
                periodStamp.put(key, stamp);
                bars.put(key, merged);
            }
            TreeMap<Long, BigDecimal[]> stamped = new TreeMap<Long, BigDecimal[]>();
            for (Map.Entry<Long, BigDecimal[]> e : bars.entrySet()) {
                stamped.put(periodStamp.remove(e.getKey()), e.getValue());
            }
            bars = stamped;
        }
        String end = f.get("END") == null ? "" : f.get("END").trim();
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<Long, BigDecimal[]> e : bars.entrySet()) {
            if (!end.isEmpty() && e.getKey() < Long.parseLong(end)) {
                continue;
            }
            BigDecimal[] b = e.getValue();
            lines.add(e.getKey() + "," + b[0].toPlainString() + "," + b[1].toPlainString() + "," + b[2].toPlainString()
                    + "," + b[3].toPlainString() + "," + b[4].toPlainString());
        }
        int limit = FrameServer.toInt(f.get("LIMIT"), lines.size());
        lines = lines.subList(Math.max(0, lines.size() - limit), lines.size());
        StringBuilder sb = new StringBuilder("S=").append(code).append('\u0002').append("T=").append(freq)
                .append('\u0002').append("C=").append(lines.size()).append('\u0002').append("D=");
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines.get(i));
        }
        sb.append('\u0003');
        return new FrameServer.Reply("TECH", 0, 0, "").put("CODE", code).body(sb.toString());
    }

    private static void add(TreeMap<Long, BigDecimal[]> bars, long key, BigDecimal o, BigDecimal h, BigDecimal l,
                            BigDecimal c, BigDecimal v) {
        BigDecimal[] bar = bars.get(key);
        if (bar == null) {
            bars.put(key, new BigDecimal[]{o, h, l, c, v});
        } else {
            bars.put(key, new BigDecimal[]{bar[0], bar[1].max(h), bar[2].min(l), c, bar[4].add(v)});
        }
    }

    /** The period of a trading day: the day itself (D), its week's Monday (W) or its month (M). */
    private static long periodKey(String date, String freq) {
        if ("M".equals(freq)) {
            return Long.parseLong(date.substring(0, 6));
        }
        if ("W".equals(freq)) {
            java.time.LocalDate d = java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            java.time.LocalDate monday = d.minusDays(d.getDayOfWeek().getValue() - 1);
            return Long.parseLong(monday.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
        }
        return Long.parseLong(date);
    }

    /** The quote row of a code; an odd-lot code ("2330.OD") falls back to its board-lot row. */
    private Map<String, String> stockOf(String code) {
        Map<String, String> row = code == null ? null : market.stock(code);
        if (row == null && code != null && code.endsWith(".OD")) {
            row = market.stock(code.substring(0, code.length() - 3));
        }
        return row;
    }

    private static FrameServer.Reply answer(String fun, String code, String text, Map<String, String> f) {
        FrameServer.Reply r = new FrameServer.Reply(fun, 0, 0, "").put("CODE", code);
        if ("Y".equalsIgnoreCase(f.get("ZIP"))) {
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(out);
                gz.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                gz.close();
                return r.body(out.toByteArray());
            } catch (java.io.IOException e) {
                return r.body(text);
            }
        }
        return r.body(text);
    }

    /**
     * NC (CODE; FROM: the first point index wanted, "" for all; ZIP "Y" a gzip body): the minute
     * diagram of a code's day from ticks.csv. Header "#RESULT=000;CODE=..;DATE=..;TIMES=open,close;
     * COUNT=minutes of the session;SCALE=0", then per minute with trades "IDX=..;PRICE=..;AVG=..;
     * VOL=..;AMT=..;UA=;OPEN=..;HIGH=..;LOW=..": IDX the minutes since the open plus 1, PRICE the
     * minute's last price, AVG the volume-weighted average price so far, VOL / AMT the minute's
     * volume and amount. TW codes trade 09:00-13:30; others from their first to last tick.
     */
    private FrameServer.Reply nc(Map<String, String> f) {
        String code = f.get("CODE");
        Map<String, String> stock = stockOf(code);
        if (stock == null) {
            return new FrameServer.Reply("NC", 0, 0, "").put("CODE", code)
                    .body("#RESULT=000;CODE=" + code + ";COUNT=0\nCODE=" + code + ";ERROR=NO_DATA");
        }
        TreeMap<Integer, List<Map<String, String>>> byMinute = new TreeMap<Integer, List<Map<String, String>>>();
        for (Map<String, String> t : market.ticks(code)) {
            String time = t.get("TIME") == null ? "" : t.get("TIME").trim();
            if (time.length() < 4) {
                continue;
            }
            int minute = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(2, 4));
            List<Map<String, String>> l = byMinute.get(minute);
            if (l == null) {
                l = new ArrayList<Map<String, String>>();
                byMinute.put(minute, l);
            }
            l.add(t);
        }
        String mt = stock.get("MT") == null ? "" : stock.get("MT");
        boolean tw = "TW".equals(stock.get("MARKET")) || mt.startsWith("01") || mt.startsWith("02");
        int open = tw ? 9 * 60 : (byMinute.isEmpty() ? 9 * 60 : byMinute.firstKey());
        int close = tw ? 13 * 60 + 30 : (byMinute.isEmpty() ? open + 1 : Math.max(open + 1, byMinute.lastKey()));
        int from = FrameServer.toInt(f.get("FROM"), 0);
        StringBuilder sb = new StringBuilder(String.format("#RESULT=000;CODE=%s;DATE=%s;TIMES=%02d%02d,%02d%02d;COUNT=%d;SCALE=0",
                code, stock.get("DATE") == null ? "" : stock.get("DATE"), open / 60, open % 60, close / 60, close % 60,
                close - open + 1));
        BigDecimal amount = BigDecimal.ZERO;
        long total = 0;
        for (Map.Entry<Integer, List<Map<String, String>>> e : byMinute.entrySet()) {
            BigDecimal hi = null, lo = null, first = null, last = null, minuteAmt = BigDecimal.ZERO;
            long vol = 0;
            for (Map<String, String> t : e.getValue()) {
                BigDecimal p = num(t.get("PRICE"));
                long v = num(t.get("VOL")).longValue();
                first = first == null ? p : first;
                last = p;
                hi = hi == null ? p : hi.max(p);
                lo = lo == null ? p : lo.min(p);
                vol += v;
                minuteAmt = minuteAmt.add(p.multiply(BigDecimal.valueOf(v)));
            }
            amount = amount.add(minuteAmt);
            total += vol;
            int idx = e.getKey() - open + 1;
            if (idx < Math.max(1, from)) {
                continue;
            }
            double avg = total == 0 ? last.doubleValue() : amount.doubleValue() / total;
            sb.append('\n').append(String.format("IDX=%d;PRICE=%s;AVG=%.2f;VOL=%d;AMT=%s;UA=;OPEN=%s;HIGH=%s;LOW=%s",
                    idx, last.toPlainString(), avg, vol, minuteAmt.toPlainString(), first.toPlainString(),
                    hi.toPlainString(), lo.toPlainString()));
        }
        return answer("NC", code, sb.toString(), f);
    }

    /**
     * CHART2 (CODE; TYPE: D the daily closes, W the last close of each week; RANGE: nM months or
     * nY years back from the latest day; ZIP "Y" a gzip body): a line chart from daily.csv.
     * Header "#RESULT=000;CODE=..;TYPE=..;RANGE=..;SCALE=0", then "DATE=..;CLOSE=..;VOL=.." lines,
     * oldest first.
     */
    private FrameServer.Reply chart2(Map<String, String> f) {
        String code = f.get("CODE");
        String type = f.get("TYPE") == null ? "D" : f.get("TYPE").trim().toUpperCase();
        String range = f.get("RANGE") == null ? "" : f.get("RANGE").trim().toUpperCase();
        List<Map<String, String>> days = market.daily(code);
        StringBuilder sb = new StringBuilder("#RESULT=000;CODE=" + code + ";TYPE=" + type + ";RANGE=" + range + ";SCALE=0");
        if (days.isEmpty()) {
            return answer("CHART2", code, sb.toString(), f);
        }
        java.time.format.DateTimeFormatter fmt = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
        java.time.LocalDate lastDay = java.time.LocalDate.parse(days.get(days.size() - 1).get("DATE").trim(), fmt);
        java.time.LocalDate start = lastDay.minusMonths(1);
        if (range.length() > 1) {
            int n = FrameServer.toInt(range.substring(0, range.length() - 1), 1);
            start = range.endsWith("Y") ? lastDay.minusYears(n) : lastDay.minusMonths(n);
        }
        TreeMap<String, String[]> points = new TreeMap<String, String[]>();
        Map<String, String> weekKey = new java.util.HashMap<String, String>();
        for (Map<String, String> d : days) {
            String date = d.get("DATE").trim();
            java.time.LocalDate day = java.time.LocalDate.parse(date, fmt);
            if (day.isBefore(start)) {
                continue;
            }
            if ("W".equals(type)) {
                String week = day.minusDays(day.getDayOfWeek().getValue() - 1).format(fmt);
                String before = weekKey.put(week, date);
                long vol = num(d.get("VOL")).longValue();
                if (before != null) {
                    vol += Long.parseLong(points.remove(before)[1]);
                }
                points.put(date, new String[]{d.get("CLOSE"), String.valueOf(vol)});
            } else {
                points.put(date, new String[]{d.get("CLOSE"), String.valueOf(num(d.get("VOL")).longValue())});
            }
        }
        for (Map.Entry<String, String[]> e : points.entrySet()) {
            sb.append('\n').append("DATE=").append(e.getKey()).append(";CLOSE=").append(e.getValue()[0])
                    .append(";VOL=").append(e.getValue()[1]);
        }
        return answer("CHART2", code, sb.toString(), f);
    }

    /**
     * TREND (CODE; DAYS, default 5): the code's trend over its last days: one point per earlier
     * day from daily.csv (stamped at its 13:30 close) and, for the quote's own day, one per minute
     * with trades from ticks.csv. Header "#RESULT=000;CODE=..;DAYS=d1,d2,..", then
     * "TIME=yyyyMMddHHmm;CLOSE=..;HIGH=..;LOW=..;VOL=..;RANGE=.." lines (RANGE the change in percent
     * from the day before's close), oldest first.
     */
    private FrameServer.Reply trend(Map<String, String> f) {
        String code = f.get("CODE");
        int n = Math.max(1, FrameServer.toInt(f.get("DAYS"), 5));
        Map<String, String> stock = stockOf(code);
        List<Map<String, String>> days = market.daily(code);
        String today = stock == null || stock.get("DATE") == null ? "" : stock.get("DATE").trim();
        List<String> dayList = new ArrayList<String>();
        List<String> lines = new ArrayList<String>();
        BigDecimal prevClose = null;
        int first = Math.max(0, days.size() - (today.isEmpty() ? n : n - 1) - 1);
        for (int i = first; i < days.size(); i++) {
            Map<String, String> d = days.get(i);
            String date = d.get("DATE").trim();
            if (date.equals(today)) {
                continue;
            }
            BigDecimal close = num(d.get("CLOSE"));
            if (i > first || first == 0) {
                if (prevClose != null || first == 0) {
                    dayList.add(date);
                    lines.add(String.format("TIME=%s1330;CLOSE=%s;HIGH=%s;LOW=%s;VOL=%s;RANGE=%s", date, close.toPlainString(),
                            num(d.get("HIGH")).toPlainString(), num(d.get("LOW")).toPlainString(),
                            num(d.get("VOL")).toPlainString(), percent(close, prevClose)));
                }
            }
            prevClose = close;
        }
        if (!today.isEmpty() && stock != null) {
            BigDecimal ref = stock.get("YCLOSE") == null ? prevClose : num(stock.get("YCLOSE"));
            boolean any = false;
            for (Map<String, String> t : market.ticks(code)) {
                String time = t.get("TIME") == null ? "" : t.get("TIME").trim();
                if (time.length() < 4) {
                    continue;
                }
                BigDecimal p = num(t.get("PRICE"));
                lines.add(String.format("TIME=%s%s;CLOSE=%s;HIGH=%s;LOW=%s;VOL=%s;RANGE=%s", today, time.substring(0, 4),
                        p.toPlainString(), p.toPlainString(), p.toPlainString(), num(t.get("VOL")).toPlainString(), percent(p, ref)));
                any = true;
            }
            if (any) {
                dayList.add(today);
            }
        }
        StringBuilder sb = new StringBuilder("#RESULT=000;CODE=" + code + ";DAYS=" + String.join(",", dayList));
        for (String l : lines) {
            sb.append('\n').append(l);
        }
        return new FrameServer.Reply("TREND", 0, 0, "").put("CODE", code).body(sb.toString());
    }

    private static String percent(BigDecimal v, BigDecimal ref) {
        if (ref == null || ref.signum() == 0) {
            return "0.00";
        }
        return String.format("%.2f", v.subtract(ref).doubleValue() / ref.doubleValue() * 100.0);
    }
}
