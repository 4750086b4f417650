// Stand-in for the app's quote and push service (test scope, JDK only).
package stubs.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the quote telegrams from MarketData and FileStore, and pushes the quote of every
 * subscribed code when it changes.
 *
 * Functions (FUN) and fields: QUERY and GETSTK (CODE: codes, comma separated; OFFSET, COUNT), PAGE (MARKET,
 * PAGE, SIZE), SEARCH (KEY, MARKET, OFFSET, COUNT), TICK (CODE, FROM, COUNT: with a COUNT the page
 * of COUNT ticks whose newest is index FROM, 0 or -1 the newest; without, every tick from FROM on;
 * TYPE, a GET... tick function, is the answer's FUN), DEAL (CODE, SORT "D" / "d":
 * the volume at each price of the ticks), DAILY (CODE, COUNT), NEWS (CATEGORY, CODE, COUNT, SUBTYPE or GROUP: news.csv's SUB), NEWSCONTENT (ID), FILE
 * (NAME, VER, PATH, EXT), SUBSCRIBE (CODE, REPLACE Y/N), UNSUBSCRIBE (CODE, empty for all),
 * UPDATEGROUP (ACCOUNT, GROUP, SYMBOL: keeps the account's custom groups), GETGROUP (ACCOUNT),
 * RANK (CODE: index codes whose markets' stocks are ranked; MODE 0 today's change, 1 the change
 * over the last five minutes of ticks), SUBSCRIPTION (the new-share subscriptions of
 * subscriptions.csv), SpPdaStkOddStay (TYPE 0-3: the odd-lot ranking lists, CODE_NAME lines).
 * Anything else gets EC=99 (register() adds functions). Item answers start with a
 * "#RESULT=000;COUNT=..;TOTAL=..;SIZE=..;DATE=..;TIME=.." line, then one quote line per item
 * (MarketData.itemLine).
 */
public class QuoteServer extends FrameServer {
    private static final String SUBSCRIPTIONS = "subscriptions";

    private final MarketData market;
    private final FileStore files;
    /** account -> its custom groups as UPDATEGROUP took them. */
    private final Map<String, String> groups = new LinkedHashMap<String, String>();

    public QuoteServer(MarketData market, FileStore files) {
        super("quote-standin");
        this.market = market;
        this.files = files;
        market.addListener(new MarketData.ChangeListener() {
            @Override
            public void onChanged(List<String> codes) {
                push(codes);
            }
        });
    }

    @Override
    protected Reply handle(Client client, String channel, Map<String, String> f) {
        String fun = f.get("FUN") == null ? "" : f.get("FUN");
        try {
            market.reload();
        } catch (IOException e) {
            return new Reply(fun, 0, 97, "data unreadable: " + e.getMessage());
        }
        switch (fun) {
            case "QUERY":
            case "GETSTK": {
                List<String> codes = split(f.get("CODE"));
                // a futures / options product itself (e.g. MXF) names no quote: its contracts are
                // answered, as GETRANGE (the order pages list its months from them); a GETSTK of a
                // product (the style-3 option page) under its own name
                if (codes.size() == 1 && market.stock(codes.get(0)) == null
                        && !contractsOf(codes.get(0)).isEmpty()) {
                    return items("QUERY".equals(fun) ? "GETRANGE" : fun, contractsOf(codes.get(0)),
                            toInt(f.get("OFFSET"), 0), toInt(f.get("COUNT"), 0));
                }
                return items(fun, codes, toInt(f.get("OFFSET"), 0), toInt(f.get("COUNT"), 0));
            }
            case "PRODINFO": {
                // a futures / options contract's session: "code,D" in the day session (08:45-13:45),
                // "code,P" after hours; an unknown code has no session
                String code = f.get("CODE") == null ? "" : f.get("CODE");
                if (market.stock(code) == null) {
                    return new Reply(fun, 0, 1, "no data for " + code);
                }
                String hhmm = now("HHmm");
                String session = hhmm.compareTo("0845") >= 0 && hhmm.compareTo("1345") <= 0 ? "D" : "P";
                return new Reply(fun, 0, 0, "").body(code + "," + session);
            }
            case "GETRANGE":
                return items(fun, contractsOf(f.get("CODE")), toInt(f.get("OFFSET"), 0), toInt(f.get("COUNT"), 0));
            case "PAGE": {
                List<String> codes = market.codesOfMarket(f.get("MARKET"));
                // PAGE is the offset of the first item (the lists send page index * page size); a futures /
                // options product's list (the futures menu's MXF) is its contracts
                return items(fun, codes.isEmpty() ? contractsOf(f.get("MARKET")) : codes, toInt(f.get("PAGE"), 0), toInt(f.get("SIZE"), 50));
            }
            case "SEARCH":
                return items(fun, market.search(f.get("KEY"), f.get("MARKET")), toInt(f.get("OFFSET"), 0),
                        toInt(f.get("COUNT"), 20));
            case "TICK":
                return ticks(f);
            case "DEAL":
                return deals(f);
            case "DAILY":
                return daily(f);
            case "NEWS":
                return news(f);
            case "NEWSCONTENT":
                return newsContent(f);
            case "FILE":
            case "GETFILE": // the same file answer, under the name the futures / overseas order pages ask it by
                try {
                    // the quote server answers its files as GETFILE (the order pages that ask FILE read that name)
                    return new Reply("GETFILE", 0, 0, "").put("NAME", f.get("NAME"))
                            .body(files.answer(f.get("PATH"), f.get("NAME"), f.get("VER"), f.get("EXT")));
                } catch (IOException e) {
                    return new Reply(fun, 0, 97, "file unreadable: " + e.getMessage());
                }
            case "UPDATEGROUP":
                return updateGroup(f);
            case "SUBSCRIPTION":
                return subscriptionList();
            case "RANK":
                return rank(f);
            case "SpPdaStkOddStay":
                return oddStay(f);
            case "GETGROUP":
                return groups(f.get("FUN"), f.get("ACCOUNT"));
            case "AUTHPHONE":
            case "AUTHCODE":
            case "AUTHORIZE":
                return authorize(fun, f);
            case "SUBSCRIBE":
                return subscribe(client, channel, f);
            case "UNSUBSCRIBE":
                return unsubscribe(client, channel, f);
            default:
                return new Reply(fun, 0, 99, "function not supported: " + fun);
        }
    }

    /**
     * SUBSCRIPTION: the new-share subscriptions, one line CODE;NAME;STATUS;DATE;DEAL;SELLPRICE;
     * CANBUY;TOTALSELL each, STATUS by today's date (0 before START, 1 until END, 2 after) and DATE
     * the period as "MM/dd-MM/dd".
     */
    private Reply subscriptionList() {
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        List<Map<String, String>> rows = market.subscriptions();
        StringBuilder sb = new StringBuilder("#RESULT=000;COUNT=" + rows.size());
        for (Map<String, String> r : rows) {
            String start = r.get("START") == null ? "" : r.get("START");
            String end = r.get("END") == null ? "" : r.get("END");
            String status = today.compareTo(start) < 0 ? "0" : today.compareTo(end) <= 0 ? "1" : "2";
            Map<String, String> stock = market.stock(r.get("CODE"));
            Map<String, String> line = new LinkedHashMap<String, String>();
            line.put("CODE", r.get("CODE"));
            line.put("NAME", r.get("NAME"));
            line.put("STATUS", status);
            line.put("DATE", period(start) + "-" + period(end));
            line.put("DEAL", stock == null || stock.get("DEAL") == null ? "" : stock.get("DEAL"));
            line.put("SELLPRICE", r.get("SELLPRICE"));
            line.put("CANBUY", r.get("CANBUY"));
            line.put("TOTALSELL", r.get("TOTALSELL"));
            sb.append('\n').append(MarketData.pairs(line, "CODE", "NAME", "STATUS", "DATE", "DEAL", "SELLPRICE", "CANBUY", "TOTALSELL"));
        }
        return new Reply("SUBSCRIPTION", 0, 0, "").body(sb.toString());
    }

    private static String period(String yyyyMMdd) {
        return yyyyMMdd.length() >= 8 ? yyyyMMdd.substring(4, 6) + "/" + yyyyMMdd.substring(6, 8) : yyyyMMdd;
    }

    /**
     * Risers (SIDE=L, biggest change first) and fallers (SIDE=R, biggest fall first) among the
     * stocks (no indexes) of the markets of the CODE indexes; lines SIDE;CODE;NAME;DEAL;RANGE.
     */
    /**
     * SpPdaStkOddStay (TYPE: 0 by trade volume, 1 by total volume, 2 by change, 3 by change
     * percent): the TW stocks whose odd lots trade intraday (SFLAGS bit 14), best first, one line
     * CODE_NAME each after the "#RESULT=000;COUNT=n" line.
     */
    private Reply oddStay(Map<String, String> f) {
        final String key;
        switch (f.get("TYPE") == null ? "" : f.get("TYPE")) {
            case "0": key = "TVOL"; break;
            case "1": key = "VOL"; break;
            case "2": key = "UPDN"; break;
            case "3": key = "RANGE"; break;
            default: return new Reply("SpPdaStkOddStay", 0, 98, "unknown TYPE: " + f.get("TYPE"));
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : market.allStocks()) {
            MarketData.derive(row);
            String flags = row.get("SFLAGS");
            if (flags == null || flags.isEmpty() || !new java.math.BigInteger(flags).testBit(14)) {
                continue;
            }
            rows.add(row);
        }
        java.util.Collections.sort(rows, new java.util.Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return value(b.get(key)).compareTo(value(a.get(key)));
            }
        });
        StringBuilder sb = new StringBuilder("#RESULT=000;COUNT=" + rows.size());
        for (Map<String, String> row : rows) {
            sb.append('\n').append(row.get("CODE")).append('_').append(row.get("NAME"));
        }
        return new Reply("SpPdaStkOddStay", 0, 0, "").body(sb.toString());
    }

    private static java.math.BigDecimal value(String v) {
        try {
            return new java.math.BigDecimal(v == null ? "0" : v.replace("+", "").trim());
        } catch (NumberFormatException e) {
            return java.math.BigDecimal.ZERO;
        }
    }

    private Reply rank(Map<String, String> f) {
        Set<String> markets = new LinkedHashSet<String>();
        for (String code : split(f.get("CODE"))) {
            Map<String, String> row = market.stock(code);
            markets.add(row != null ? row.get("MARKET") : code.substring(code.lastIndexOf('.') + 1));
        }
        boolean fiveMinutes = "1".equals(f.get("MODE"));
        List<String[]> ranked = new ArrayList<String[]>();
        for (Map<String, String> row : market.allStocks()) {
            if (!markets.contains(row.get("MARKET")) || "ZZ".equals(row.get("SUB")) || "IX".equals(row.get("TYPE"))) {
                continue;
            }
            String range;
            String deal;
            if (fiveMinutes) {
                List<Map<String, String>> ticks = market.ticks(row.get("CODE"));
                if (ticks.size() < 2) {
                    continue;
                }
                Map<String, String> last = ticks.get(ticks.size() - 1);
                Map<String, String> first = ticks.get(Math.max(0, ticks.size() - 6));
                java.math.BigDecimal from = new java.math.BigDecimal(first.get("PRICE"));
                java.math.BigDecimal to = new java.math.BigDecimal(last.get("PRICE"));
                if (from.signum() == 0) {
                    continue;
                }
                range = to.subtract(from).multiply(java.math.BigDecimal.valueOf(100))
                        .divide(from, 2, java.math.RoundingMode.HALF_UP).toPlainString();
                deal = last.get("PRICE");
            } else {
                MarketData.derive(row);
                range = row.get("RANGE");
                deal = row.get("DEAL");
            }
            if (range == null) {
                continue;
            }
            ranked.add(new String[]{row.get("CODE"), row.get("NAME"), deal, range.replace("+", "")});
        }
        java.util.Collections.sort(ranked, new java.util.Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return new java.math.BigDecimal(b[3]).compareTo(new java.math.BigDecimal(a[3]));
            }
        });
        StringBuilder sb = new StringBuilder("#RESULT=000;COUNT=" + (2 * ranked.size()));
        for (String[] r : ranked) {
            sb.append("\nSIDE=L;CODE=").append(r[0]).append(";NAME=").append(r[1]).append(";DEAL=").append(r[2])
                    .append(";RANGE=").append(r[3]);
        }
        for (int i = ranked.size() - 1; i >= 0; i--) {
            String[] r = ranked.get(i);
            sb.append("\nSIDE=R;CODE=").append(r[0]).append(";NAME=").append(r[1]).append(";DEAL=").append(r[2])
                    .append(";RANGE=").append(r[3]);
        }
        return new Reply("RANK", 0, 0, "").body(sb.toString());
    }

    /**
     * The contracts of a futures / options product (rows of market FUT or OPT whose code is the
     * product followed by the contract's month, e.g. MXF: MXFL6), in the file's order.
     */
    private List<String> contractsOf(String product) {
        List<String> codes = new java.util.ArrayList<String>();
        if (product == null || product.isEmpty()) {
            return codes;
        }
        String p = product.startsWith("*") ? product.substring(1) : product;
        for (Map<String, String> row : market.allStocks()) {
            String code = row.get("CODE");
            String m = row.get("MARKET");
            if (code != null && code.length() > p.length() && code.startsWith(p)
                    && ("FUT".equals(m) || "OPT".equals(m))) {
                codes.add(code);
            }
        }
        return codes;
    }

    private Reply items(String fun, List<String> codes, int offset, int count) {
        int total = codes.size();
        int from = Math.min(Math.max(offset, 0), total);
        int to = count > 0 ? Math.min(total, from + count) : total;
        StringBuilder sb = new StringBuilder();
        sb.append("#RESULT=000;COUNT=").append(to - from).append(";TOTAL=").append(total)
                .append(";SIZE=").append(count > 0 ? count : total).append(";DATE=").append(now("yyyyMMdd"))
                .append(";TIME=").append(now("HHmmss"));
        for (String code : codes.subList(from, to)) {
            sb.append('\n').append(market.itemLine(code));
        }
        return new Reply(fun, 0, 0, "").put("COUNT", String.valueOf(to - from)).body(sb.toString());
    }

    /**
     * The volume traded at each price of a code (its ticks summed by PRICE): SORT "D" (default)
     * lists prices high to low, "d" low to high.
     */
    private Reply deals(Map<String, String> f) {
        String code = f.get("CODE");
        if (market.stock(code) == null && market.stock(stripOddLot(code)) == null) {
            return new Reply("DEAL", 0, 0, "").body("#RESULT=000;COUNT=0\nCODE=" + code + ";ERROR=NO_DATA");
        }
        java.util.TreeMap<java.math.BigDecimal, Long> byPrice = new java.util.TreeMap<java.math.BigDecimal, Long>();
        for (Map<String, String> r : market.ticks(code)) {
            try {
                java.math.BigDecimal price = new java.math.BigDecimal(r.get("PRICE").trim());
                long vol = new java.math.BigDecimal(r.get("VOL").trim()).longValue();
                Long sum = byPrice.get(price);
                byPrice.put(price, (sum == null ? 0 : sum) + vol);
            } catch (RuntimeException e) {
                // a tick without a price or volume adds nothing
            }
        }
        java.util.List<java.math.BigDecimal> prices = new java.util.ArrayList<java.math.BigDecimal>(byPrice.keySet());
        if (!"d".equals(f.get("SORT"))) {
            java.util.Collections.reverse(prices);
        }
        StringBuilder sb = new StringBuilder("#RESULT=000;COUNT=" + prices.size());
        for (java.math.BigDecimal p : prices) {
            sb.append("\nPRICE=").append(p.toPlainString()).append(";VOL=").append(byPrice.get(p));
        }
        return new Reply("DEAL", 0, 0, "").put("CODE", code).body(sb.toString());
    }

    private Reply ticks(Map<String, String> f) {
        String code = f.get("CODE");
        if (market.stock(code) == null && market.stock(stripOddLot(code)) == null) {
            return new Reply("TICK", 0, 0, "").body("#RESULT=000;COUNT=0;TOTAL=0\nCODE=" + code + ";ERROR=NO_DATA");
        }
        List<Map<String, String>> rows = market.ticks(code);
        int count = toInt(f.get("COUNT"), 0);
        int from = toInt(f.get("FROM"), 0);
        int to = rows.size();
        if (count > 0) {
            // a page: FROM its newest tick (0-based), COUNT ticks back to its oldest; FROM 0 or below the day's newest
            to = from <= 0 ? rows.size() : Math.min(rows.size(), from + 1);
            from = to - count;
        }
        from = Math.max(0, Math.min(from, to));
        StringBuilder sb = new StringBuilder("#RESULT=000;COUNT=" + (to - from) + ";TOTAL=" + rows.size() + ";FROM=" + from);
        // ACCVOL: the day's volume up to and with the tick (all of the day's ticks, not only the answer's)
        long dayVol = 0;
        for (int i = 0; i < to; i++) {
            dayVol += new java.math.BigDecimal(rows.get(i).get("VOL").trim()).longValue();
            if (i >= from) {
                sb.append('\n').append(MarketData.pairs(rows.get(i), "TIME", "PRICE", "VOL", "BUY", "SELL")).append(";ACCVOL=").append(dayVol);
            }
        }
        // The answer carries the tick function asked for (GETTICK, GETETICK, ...) as its FUN.
        String type = f.get("TYPE");
        String fun = type != null && type.startsWith("GET") ? type : "TICK";
        return new Reply(fun, 0, 0, "").put("CODE", code).body(sb.toString());
    }

    private Reply daily(Map<String, String> f) {
        String code = f.get("CODE");
        List<Map<String, String>> rows = market.daily(code);
        int count = toInt(f.get("COUNT"), rows.size());
        List<Map<String, String>> last = rows.subList(Math.max(0, rows.size() - count), rows.size());
        StringBuilder sb = new StringBuilder("#RESULT=000;COUNT=" + last.size() + ";TOTAL=" + rows.size());
        for (Map<String, String> r : last) {
            sb.append('\n').append(MarketData.pairs(r, "DATE", "OPEN", "HIGH", "LOW", "CLOSE", "VOL"));
        }
        return new Reply("DAILY", 0, 0, "").put("CODE", code).body(sb.toString());
    }

    private Reply news(Map<String, String> f) {
        List<Map<String, String>> rows = market.news(f.get("CATEGORY"), f.get("CODE"));
        String sub = f.get("SUBTYPE");
        String group = f.get("GROUP");
        String named = !MarketData.isEmpty(sub) ? sub : group;
        // a row with a SUB (the broker's announcement lists MTK1, MTK2; a stock's announcements
        // ANNOUNCE) is listed only under that SUBTYPE or GROUP
        rows.removeIf(r -> !MarketData.isEmpty(r.get("SUB")) && (named == null || !named.equalsIgnoreCase(r.get("SUB"))));
        if (MarketData.isEmpty(sub) && !MarketData.isEmpty(group) && !"NEWS".equalsIgnoreCase(group)) {
            // a stock's news group other than its news (GROUP NEWS) lists only the rows of that SUB
            rows.removeIf(r -> MarketData.isEmpty(r.get("SUB")));
        }
        int count = toInt(f.get("COUNT"), rows.size());
        List<Map<String, String>> page = rows.subList(0, Math.min(count, rows.size()));
        StringBuilder sb = new StringBuilder("#RESULT=000;COUNT=" + page.size() + ";TOTAL=" + rows.size());
        for (Map<String, String> r : page) {
            sb.append('\n').append(MarketData.pairs(r, "DATETIME", "ID", "CAT", "CODE", "TITLE", "SOURCE"));
        }
        return new Reply(f.get("FUN"), 0, 0, "").body(sb.toString());
    }

    private Reply newsContent(Map<String, String> f) {
        Map<String, String> row = market.newsItem(f.get("ID"));
        if (row == null) {
            return new Reply("NEWSCONTENT", 0, 1, "no news " + f.get("ID"));
        }
        return new Reply("NEWSCONTENT", 0, 0, "").put("ID", row.get("ID")).put("TITLE", row.get("TITLE"))
                .put("DATETIME", row.get("DATETIME")).body(row.get("CONTENT") == null ? "" : row.get("CONTENT"));
    }

    /**
     * UPDATEGROUP (ACCOUNT, TOKEN, GROUP "gid:name:code,code;...", SYMBOL the removed codes):
     * keeps the account's groups, or refuses them (EC=1) when a code has no data.
     */
    /**
     * The mobile authorization: AUTHPHONE (PHONE) "sends" the confirmation code of the number,
     * which is its last six digits; AUTHCODE (PHONE, CODE) accepts that code. Both answer in the
     * body "RC0" / "RC1" and a message line "MS...". AUTHORIZE (PHONE, CODE, DEVICE) answers
     * AUTHORIZED=Y when the device has an authorize code and PHONE, N otherwise.
     */
    private Reply authorize(String fun, Map<String, String> f) {
        String phone = f.get("PHONE") == null ? "" : f.get("PHONE").trim();
        boolean valid = phone.matches("09\\d{8}");
        if (fun.equals("AUTHORIZE")) {
            String code = f.get("CODE") == null ? "" : f.get("CODE");
            return new Reply(fun, 0, 0, "").put("AUTHORIZED", valid && !code.isEmpty() ? "Y" : "N").put("PHONE", phone);
        }
        if (!valid) {
            return new Reply(fun, 0, 0, "").body("RC1\r\nMS手機號碼格式有誤\r\n");
        }
        String expected = phone.substring(phone.length() - 6);
        if (fun.equals("AUTHPHONE")) {
            return new Reply(fun, 0, 0, "").body("RC0\r\nMS認證碼已傳送至 " + phone + "\r\n");
        }
        if (expected.equals(f.get("CODE"))) {
            return new Reply(fun, 0, 0, "").body("RC0\r\nMS認證成功\r\n");
        }
        return new Reply(fun, 0, 0, "").body("RC1\r\nMS認證碼錯誤\r\n");
    }

    private Reply updateGroup(Map<String, String> f) {
        String data = f.get("GROUP") == null ? "" : f.get("GROUP");
        List<String> unknown = new ArrayList<String>();
        for (String group : data.split(";")) {
            String[] parts = group.split(":", 3);
            if (parts.length == 3) {
                for (String code : split(parts[2])) {
                    if (market.stock(code) == null) {
                        unknown.add(code);
                    }
                }
            }
        }
        if (!unknown.isEmpty()) {
            return new Reply("UPDATEGROUP", 0, 1, "no data for " + String.join(",", unknown));
        }
        synchronized (groups) {
            groups.put(f.get("ACCOUNT") == null ? "" : f.get("ACCOUNT"), data);
        }
        return groups("UPDATEGROUP", f.get("ACCOUNT"));
    }

    /** The account's groups, one line each: GID, NAME, CODES and the stocks' NAMES. */
    private Reply groups(String fun, String account) {
        String data;
        synchronized (groups) {
            data = groups.get(account == null ? "" : account);
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (String group : data == null ? new String[0] : data.split(";")) {
            String[] parts = group.split(":", 3);
            if (parts.length < 3) {
                continue;
            }
            List<String> names = new ArrayList<String>();
            for (String code : split(parts[2])) {
                Map<String, String> row = market.stock(code);
                names.add(row == null ? code : row.get("NAME"));
            }
            sb.append('\n').append("GID=").append(parts[0]).append(";NAME=").append(parts[1])
                    .append(";CODES=").append(parts[2]).append(";NAMES=").append(String.join(",", names));
            count++;
        }
        return new Reply(fun, 0, 0, "").put("COUNT", String.valueOf(count))
                .body("#COUNT=" + count + ";TOTAL=" + count + sb);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Set<String>> subscriptions(Client client) {
        Object o = client.attributes.get(SUBSCRIPTIONS);
        if (o == null) {
            o = new LinkedHashMap<String, Set<String>>();
            client.attributes.put(SUBSCRIPTIONS, o);
        }
        return (Map<String, Set<String>>) o;
    }

    private Reply subscribe(Client client, String channel, Map<String, String> f) {
        List<String> codes = split(f.get("CODE"));
        List<String> unknown = new ArrayList<String>();
        Map<String, Set<String>> subs = subscriptions(client);
        synchronized (subs) {
            Set<String> set = subs.get(channel);
            if (set == null || "Y".equals(f.get("REPLACE"))) {
                set = new LinkedHashSet<String>();
                subs.put(channel, set);
            }
            for (String c : codes) {
                set.add(c);
                if (market.stock(c) == null) {
                    unknown.add(c);
                }
            }
        }
        // the answer carries the current quote of the codes followed (one item line each)
        StringBuilder quotes = new StringBuilder("#RESULT=000;COUNT=" + (codes.size() - unknown.size()));
        for (String c : codes) {
            if (!unknown.contains(c)) {
                quotes.append('\n').append(market.itemLine(c));
            }
        }
        return new Reply("SUBSCRIBE", 0, unknown.isEmpty() ? 0 : 1,
                unknown.isEmpty() ? "" : "no data for " + String.join(",", unknown))
                .put("CODE", String.join(",", codes)).body(quotes.toString());
    }

    private Reply unsubscribe(Client client, String channel, Map<String, String> f) {
        Map<String, Set<String>> subs = subscriptions(client);
        synchronized (subs) {
            Set<String> set = subs.get(channel);
            if (set != null) {
                List<String> codes = split(f.get("CODE"));
                if (codes.isEmpty()) {
                    subs.remove(channel);
                } else {
                    set.removeAll(codes);
                }
            }
        }
        return new Reply("UNSUBSCRIBE", 0, 0, "");
    }

    /** Sends the current quote of each code to every app subscribed to it. */
    public void push(List<String> codes) {
        for (Client client : clients) {
            Map<String, Set<String>> subs = subscriptions(client);
            List<String[]> toSend = new ArrayList<String[]>();
            synchronized (subs) {
                for (Map.Entry<String, Set<String>> e : subs.entrySet()) {
                    for (String code : codes) {
                        if (e.getValue().contains(code)) {
                            toSend.add(new String[]{e.getKey(), code});
                        }
                    }
                }
            }
            for (String[] s : toSend) {
                Map<String, String> header = new LinkedHashMap<String, String>();
                header.put("FUN", "PUSH");
                header.put("KEY", s[1]);
                try {
                    client.send(KIND_PUSH, 0, s[0], header, market.itemLine(s[1]).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                } catch (IOException e) {
                    client.close();
                }
            }
        }
    }

    /** Number of codes the connected apps are subscribed to on any channel (for tests). */
    public int subscriptionCount(String code) {
        int n = 0;
        for (Client client : clients) {
            Map<String, Set<String>> subs = subscriptions(client);
            synchronized (subs) {
                for (Set<String> set : subs.values()) {
                    if (set.contains(code)) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    private static String stripOddLot(String code) {
        return code != null && code.endsWith(".OD") ? code.substring(0, code.length() - 3) : code;
    }

    private static List<String> split(String codes) {
        List<String> list = new ArrayList<String>();
        if (codes != null) {
            for (String c : codes.split(",")) {
                if (!c.trim().isEmpty()) {
                    list.add(c.trim());
                }
            }
        }
        return list;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
