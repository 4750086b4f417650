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
}
