// Stand-in server support (test scope, JDK only): the market data the stand-in quote server
// answers from.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stocks (stocks.csv: one row per code, the columns are the quote fields the app reads: CODE,
 * NAME, MARKET, MT, SUB, TYPE, CUR, UNIT, YCLOSE, OPEN, HIGH, LOW, DEAL, BUY, SELL, VOL, TVOL,
 * DATE, TIME, optional UP / DOWN, ODD and any further field ParserTelegram knows), ticks (ticks.csv), daily bars (daily.csv) and news (news.csv)
 * of the data directory. stocks.csv is re-read when it changes (poll), and update() changes a
 * value in memory; either way the listeners learn which codes changed.
 */
public final class MarketData {

    public interface ChangeListener {
        void onChanged(List<String> codes);
    }

    private final DataTable stocks;
    private final DataTable ticks;
    private final DataTable daily;
    private final DataTable news;
    private final DataTable subscriptions;
    private final Map<String, Map<String, String>> current = new LinkedHashMap<String, Map<String, String>>();
    /** Values set through update(), kept over file re-reads. */
    private final Map<String, Map<String, String>> overrides = new LinkedHashMap<String, Map<String, String>>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    /** Trades that update() made (a VOL moved up), as rows of ticks.csv. */
    private final List<Map<String, String>> traded = new CopyOnWriteArrayList<Map<String, String>>();

    public MarketData(File dataDir) throws IOException {
        stocks = new DataTable(new File(dataDir, "stocks.csv"));
        ticks = new DataTable(new File(dataDir, "ticks.csv"));
        daily = new DataTable(new File(dataDir, "daily.csv"));
        news = new DataTable(new File(dataDir, "news.csv"));
        subscriptions = new DataTable(new File(dataDir, "subscriptions.csv"));
        reload();
    }

    public void addListener(ChangeListener l) {
        listeners.add(l);
    }

    /** Re-reads the files that changed; tells the listeners which stock codes now differ. */
    public void reload() throws IOException {
        ticks.reloadIfChanged();
        daily.reloadIfChanged();
        news.reloadIfChanged();
        subscriptions.reloadIfChanged();
        if (!stocks.reloadIfChanged()) {
            return;
        }
        List<String> changed = new ArrayList<String>();
        synchronized (current) {
            Map<String, Map<String, String>> fresh = new LinkedHashMap<String, Map<String, String>>();
            for (Map<String, String> row : stocks.rows()) {
                String code = row.get("CODE");
                if (code == null || code.isEmpty()) {
                    continue;
                }
                Map<String, String> o = overrides.get(code);
                if (o != null) {
                    row.putAll(o);
                }
                fresh.put(code, row);
                if (!row.equals(current.get(code))) {
                    changed.add(code);
                }
            }
            for (String old : current.keySet()) {
                if (!fresh.containsKey(old)) {
                    changed.add(old);
                }
            }
            current.clear();
            current.putAll(fresh);
        }
        fire(changed);
    }

    /**
     * Sets one quote field of a code (e.g. "DEAL", "VOL") as if the market moved; the push server
     * sends the new quote to the apps subscribed to the code.
     */
    public void update(String code, String key, String value) {
        synchronized (current) {
            Map<String, String> row = current.get(code);
            if (row == null) {
                throw new IllegalArgumentException("no stock " + code + " in " + stocks.getFile());
            }
            if ("VOL".equals(key)) {
                trade(row, value);
            }
            row.put(key, value);
            Map<String, String> o = overrides.get(code);
            if (o == null) {
                o = new LinkedHashMap<String, String>();
                overrides.put(code, o);
            }
            o.put(key, value);
        }
        List<String> one = new ArrayList<String>();
        one.add(code);
        fire(one);
    }

    /**
     * A day's volume moved up to vol is a trade of the difference: a tick of the code at the row's
     * TIME, DEAL, BUY and SELL, kept after ticks.csv's rows (so the code's VOL stays its ticks' total;
     * a code without ticks keeps its own VOL and gets none).
     */
    private void trade(Map<String, String> row, String vol) {
        List<Map<String, String>> rows = ticks(row.get("CODE"));
        long before = 0;
        for (Map<String, String> t : rows) {
            BigDecimal v = number(t.get("VOL"));
            before += v == null ? 0 : v.longValue();
        }
        BigDecimal after = number(vol);
        if (rows.isEmpty() || after == null || after.longValue() <= before) {
            return;
        }
        Map<String, String> tick = new LinkedHashMap<String, String>();
        tick.put("CODE", row.get("CODE"));
        tick.put("TIME", row.get("TIME"));
        tick.put("PRICE", row.get("DEAL"));
        tick.put("VOL", String.valueOf(after.longValue() - before));
        tick.put("BUY", row.get("BUY"));
        tick.put("SELL", row.get("SELL"));
        traded.add(tick);
    }

    private void fire(List<String> changed) {
        if (changed.isEmpty()) {
            return;
        }
        for (ChangeListener l : listeners) {
            l.onChanged(changed);
        }
    }

    public Map<String, String> stock(String code) {
        synchronized (current) {
            Map<String, String> row = current.get(code);
            if (row == null && code != null && code.startsWith("*") && current.get(code.substring(1)) != null) {
                // "*" + code: the whole day's quote (day and after-hours sessions) of a futures /
                // options contract, the same row under its "*" code
                Map<String, String> day = new LinkedHashMap<String, String>(current.get(code.substring(1)));
                day.put("CODE", code);
                return day;
            }
            return row == null ? null : new LinkedHashMap<String, String>(row);
        }
    }

    public List<Map<String, String>> allStocks() {
        synchronized (current) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : current.values()) {
                list.add(new LinkedHashMap<String, String>(row));
            }
            return list;
        }
    }

    /**
     * The quote line of a code: the row's fields as "KEY=value" joined by ';', plus UPDN, RANGE
     * and FLAG worked out from DEAL and YCLOSE, and TW limits (UP / DOWN, +-10% on the price steps) when the row has
     * none. A code without a row gives "CODE=<code>;ERROR=NO_DATA".
     */
    public String itemLine(String code) {
        Map<String, String> row = stock(code);
        if (row == null && code != null && code.endsWith(".OD")) {
            row = oddLotQuote(code);
        }
        if (row == null) {
            return "CODE=" + code + ";ERROR=NO_DATA";
        }
        derive(row);
        bestFive(row);
        inOut(row);
        oddLot(row);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : row.entrySet()) {
            // SUB goes out empty too: a plain stock's sub type is "" (an index's ZZ)
            if ((e.getValue() == null || e.getValue().isEmpty()) && !"SUB".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue().replace(';', ','));
        }
        return sb.toString();
    }

    /**
     * The odd-lot quote of a listed code (code + ".OD"): the code's name, market and previous close
     * (YCLOSE, limits), the rest from the ".OD" ticks: OPEN / HIGH / LOW the first, highest and
     * lowest odd-lot price, DEAL / BUY / SELL / TVOL / TIME the last trade's, VOL the shares traded
     * (no trade: no price); change, swing, inside / outside volume and average as any code's.
     */
    Map<String, String> oddLotQuote(String code) {
        Map<String, String> base = stock(code.substring(0, code.length() - 3));
        if (base == null) {
            return null;
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("CODE", code);
        for (String key : new String[] {"NAME", "MARKET", "MT", "SUB", "TYPE", "CUR", "YCLOSE", "DATE", "UP", "DOWN"}) {
            row.put(key, base.get(key));
        }
        BigDecimal high = null, low = null;
        long vol = 0;
        for (Map<String, String> t : ticks(code)) {
            BigDecimal price = number(t.get("PRICE"));
            BigDecimal v = number(t.get("VOL"));
            if (price == null || v == null) {
                continue;
            }
            if (high == null) {
                row.put("OPEN", t.get("PRICE"));
            }
            high = high == null || price.compareTo(high) > 0 ? price : high;
            low = low == null || price.compareTo(low) < 0 ? price : low;
            vol += v.longValue();
            row.put("DEAL", t.get("PRICE"));
            row.put("BUY", t.get("BUY"));
            row.put("SELL", t.get("SELL"));
            row.put("TVOL", t.get("VOL"));
            row.put("TIME", t.get("TIME"));
        }
        if (high != null) {
            row.put("HIGH", high.toPlainString());
            row.put("LOW", low.toPlainString());
        }
        row.put("VOL", String.valueOf(vol));
        return row;
    }

    /**
     * The intraday odd-lot quote of a code with an odd-lot price (ODD), from its ".OD" ticks:
     * ODDOPEN / ODDHIGH / ODDLOW the first, highest and lowest odd-lot price, ODDVOL the shares
     * traded, ODDTVOL and ODDTIME the last trade's shares and time, ODDFLAGS 0 (a real trade,
     * no trial match).
     */
    void oddLot(Map<String, String> row) {
        String code = row.get("CODE");
        if (isEmpty(row.get("ODD")) || code == null || code.endsWith(".OD")) {
            return;
        }
        // the same figures as the code's own odd-lot quote, under ODD-prefixed keys
        Map<String, String> odd = oddLotQuote(code + ".OD");
        for (String key : new String[] {"OPEN", "HIGH", "LOW", "VOL", "TVOL", "TIME"}) {
            if (odd.get(key) != null) {
                row.put("ODD" + key, odd.get(key));
            }
        }
        row.put("ODDFLAGS", "0");
    }

    /**
     * The best five levels (B1..B5 / BV1..BV5 bids, S1..S5 / SV1..SV5 asks) when the row has none:
     * the row's BUY and SELL are the first level, each further level one price step (the TW tick
     * size) away; the volumes are worked out from the code and VOL.
     */
    static void bestFive(Map<String, String> row) {
        BigDecimal buy = number(row.get("BUY"));
        BigDecimal sell = number(row.get("SELL"));
        if ("ZZ".equals(row.get("SUB")) || (buy == null && sell == null)) {
            return;
        }
        long vol = 0;
        BigDecimal v = number(row.get("VOL"));
        if (v != null) {
            vol = v.longValue();
        }
        int seed = Math.abs(String.valueOf(row.get("CODE")).hashCode() % 97);
        for (int i = 1; i <= 5; i++) {
            if (buy != null && isEmpty(row.get("B" + i))) {
                BigDecimal p = buy;
                for (int k = 1; k < i; k++) {
                    p = p.subtract(tick(p));
                }
                if (p.signum() > 0) {
                    row.put("B" + i, p.setScale(buy.scale(), RoundingMode.HALF_UP).toPlainString());
                    row.put("BV" + i, String.valueOf((vol / (9 * i) + seed * i) % 999 + 1));
                }
            }
            if (sell != null && isEmpty(row.get("S" + i))) {
                BigDecimal p = sell;
                for (int k = 1; k < i; k++) {
                    p = p.add(tick(p));
                }
                row.put("S" + i, p.setScale(sell.scale(), RoundingMode.HALF_UP).toPlainString());
                row.put("SV" + i, String.valueOf((vol / (7 * i) + seed * (i + 1)) % 999 + 1));
            }
        }
    }

    /** p on the TW price steps: limits are whole steps (up rounds down, down rounds up). */
    static BigDecimal onTick(BigDecimal p, RoundingMode mode, int scale) {
        return p.divide(tick(p), 0, mode).multiply(tick(p)).setScale(Math.max(scale, tick(p).scale()));
    }

    /** The TW price step at price p. */
    static BigDecimal tick(BigDecimal p) {
        double d = p.doubleValue();
        String t = d < 10 ? "0.01" : d < 50 ? "0.05" : d < 100 ? "0.1" : d < 500 ? "0.5" : d < 1000 ? "1" : "5";
        return new BigDecimal(t);
    }

    /**
     * Inside (IN, traded at or below the bid) and outside (OUT, traded at or above the ask)
     * volume of the code's ticks, their total as the day's volume (VOL, unless update() moved it), and
     * their average price (AVG, volume-weighted), when the row has none.
     */
    void inOut(Map<String, String> row) {
        if (!isEmpty(row.get("IN")) || !isEmpty(row.get("OUT"))) {
            return;
        }
        List<Map<String, String>> rows = ticks(row.get("CODE"));
        if (rows.isEmpty()) {
            return;
        }
        long in = 0;
        long out = 0;
        BigDecimal amount = BigDecimal.ZERO;
        int scale = 0;
        for (Map<String, String> t : rows) {
            BigDecimal price = number(t.get("PRICE"));
            BigDecimal vol = number(t.get("VOL"));
            BigDecimal sell = number(t.get("SELL"));
            if (price == null || vol == null) {
                continue;
            }
            amount = amount.add(price.multiply(vol));
            scale = Math.max(scale, price.scale());
            if (sell != null && price.compareTo(sell) >= 0) {
                out += vol.longValue();
            } else {
                in += vol.longValue();
            }
        }
        row.put("IN", String.valueOf(in));
        row.put("OUT", String.valueOf(out));
        synchronized (current) {
            if (overrides.get(row.get("CODE")) == null || overrides.get(row.get("CODE")).get("VOL") == null) {
                row.put("VOL", String.valueOf(in + out));
            }
        }
        if (isEmpty(row.get("AVG")) && in + out > 0) {
            row.put("AVG", amount.divide(BigDecimal.valueOf(in + out), scale, RoundingMode.HALF_UP).toPlainString());
        }
    }

    static void derive(Map<String, String> row) {
        // TW listed shares and ETFs trade in odd lots intraday: status flag bit 14.
        if ("TW".equals(row.get("MARKET")) && isEmpty(row.get("SFLAGS"))
                && ("ST".equals(row.get("TYPE")) || "ETF".equals(row.get("TYPE")))) {
            row.put("SFLAGS", String.valueOf(1 << 14));
        }
        BigDecimal yClose = number(row.get("YCLOSE"));
        BigDecimal deal = number(row.get("DEAL"));
        if (yClose == null) {
            return;
        }
        boolean index = "ZZ".equals(row.get("SUB"));
        if ("TW".equals(row.get("MARKET")) && !index) {
            if (isEmpty(row.get("UP"))) {
                row.put("UP", onTick(yClose.multiply(new BigDecimal("1.1")), RoundingMode.DOWN, yClose.scale()).toPlainString());
            }
            if (isEmpty(row.get("DOWN"))) {
                row.put("DOWN", onTick(yClose.multiply(new BigDecimal("0.9")), RoundingMode.UP, yClose.scale()).toPlainString());
            }
        }
        // FLAP, the day's swing: (HIGH - LOW) / YCLOSE in percent
        BigDecimal high = number(row.get("HIGH"));
        BigDecimal low = number(row.get("LOW"));
        if (isEmpty(row.get("FLAP")) && high != null && low != null && yClose.signum() != 0) {
            row.put("FLAP", high.subtract(low).multiply(BigDecimal.valueOf(100)).divide(yClose, 2, RoundingMode.HALF_UP).toPlainString());
        }
        if (deal == null) {
            return;
        }
        BigDecimal change = deal.subtract(yClose);
        String sign = change.signum() > 0 ? "+" : "";
        row.put("UPDN", sign + change.setScale(Math.max(deal.scale(), yClose.scale()), RoundingMode.HALF_UP).toPlainString());
        row.put("RANGE", yClose.signum() == 0 ? "0.00"
                : sign + change.multiply(BigDecimal.valueOf(100)).divide(yClose, 2, RoundingMode.HALF_UP).toPlainString());
        String flag = change.signum() > 0 ? "+" : change.signum() < 0 ? "-" : " ";
        BigDecimal up = number(row.get("UP"));
        BigDecimal down = number(row.get("DOWN"));
        if (up != null && deal.compareTo(up) == 0) {
            flag = "U";
        } else if (down != null && deal.compareTo(down) == 0) {
            flag = "D";
        }
        row.put("FLAG", flag);
    }

    /** Codes whose MARKET, MT or SUB is market (case-insensitive); every code for an empty market. */
    public List<String> codesOfMarket(String market) {
        List<String> codes = new ArrayList<String>();
        for (Map<String, String> row : allStocks()) {
            if (matchesMarket(row, market)) {
                codes.add(row.get("CODE"));
            }
        }
        return codes;
    }

    static boolean matchesMarket(Map<String, String> row, String markets) {
        if (markets == null || markets.trim().isEmpty()) {
            return true;
        }
        for (String m : markets.split(",")) {
            String t = m.trim();
            if (t.isEmpty()) {
                continue;
            }
            // a menu's board code (0701 上證A股, 0502 國際指數, ...) names the rows of that SUB; an
            // item's own code (a menu's 0050) names that item
            if (t.equalsIgnoreCase(row.get("MARKET")) || t.equalsIgnoreCase(row.get("MT")) || t.equalsIgnoreCase(row.get("SUB"))
                    || t.equalsIgnoreCase(row.get("CODE"))) {
                return true;
            }
            // "09", the app's market type of Hong Kong (港股's search sends it), names the HK rows
            if (t.equals("09") && "HK".equalsIgnoreCase(row.get("MARKET"))) {
                return true;
            }
            // "STK" + market type: the stocks (not the indexes) of that market, e.g. STK01.
            if (t.length() > 3 && t.regionMatches(true, 0, "STK", 0, 3)
                    && t.substring(3).equalsIgnoreCase(row.get("MT")) && !"IX".equalsIgnoreCase(row.get("TYPE"))) {
                return true;
            }
        }
        return false;
    }

    /** Codes whose code or name contains keyword (case-insensitive), in the markets. */
    public List<String> search(String keyword, String markets) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<String> codes = new ArrayList<String>();
        for (Map<String, String> row : allStocks()) {
            String code = row.get("CODE").toLowerCase(Locale.ROOT);
            String name = row.get("NAME") == null ? "" : row.get("NAME").toLowerCase(Locale.ROOT);
            if ((code.contains(k) || name.contains(k)) && matchesMarket(row, markets)) {
                codes.add(row.get("CODE"));
            }
        }
        return codes;
    }

    /** Rows of ticks.csv for the code (odd-lot ".OD" codes use their own rows), in file order, then its trades of update(). */
    public List<Map<String, String>> ticks(String code) {
        List<Map<String, String>> rows = rowsOf(ticks, code);
        for (Map<String, String> t : traded) {
            if (t.get("CODE").equals(code)) {
                rows.add(new LinkedHashMap<String, String>(t));
            }
        }
        return rows;
    }

    /** Rows of daily.csv for the code, oldest first. */
    public List<Map<String, String>> daily(String code) {
        List<Map<String, String>> rows = rowsOf(daily, code);
        rows.sort(new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return String.valueOf(a.get("DATE")).compareTo(String.valueOf(b.get("DATE")));
            }
        });
        return rows;
    }

    /** The new-share subscriptions of subscriptions.csv (rows with CODE, NAME, START, END, ...). */
    public List<Map<String, String>> subscriptions() {
        return subscriptions.rows();
    }

    /**
     * News rows, newest first, of a category (CAT) and / or code (or comma-separated codes); empty
     * filters match all.
     */
    public List<Map<String, String>> news(String category, String code) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : news.rows()) {
            boolean cat = isEmpty(category) || category.equalsIgnoreCase(row.get("CAT"));
            boolean stock = isEmpty(code) || code.equalsIgnoreCase(row.get("CODE"))
                    || (code.indexOf(',') >= 0 && java.util.Arrays.asList(code.toUpperCase().split(","))
                            .contains(String.valueOf(row.get("CODE")).toUpperCase()));
            if (cat && stock) {
                rows.add(row);
            }
        }
        rows.sort(new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return String.valueOf(b.get("DATETIME")).compareTo(String.valueOf(a.get("DATETIME")));
            }
        });
        return rows;
    }

    public Map<String, String> newsItem(String id) {
        for (Map<String, String> row : news.rows()) {
            if (row.get("ID") != null && row.get("ID").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static List<Map<String, String>> rowsOf(DataTable table, String code) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : table.rows()) {
            if (code != null && code.equals(row.get("CODE"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    static BigDecimal number(String s) {
        if (isEmpty(s)) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Pairs of a row as "K=v;K=v" (';' inside values becomes ','), skipping empty values. */
    static String pairs(Map<String, String> row, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            String v = row.get(k);
            if (v == null || v.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(k).append('=').append(v.replace(';', ','));
        }
        return sb.toString();
    }
}
