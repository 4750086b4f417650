// Stand-in for the warrant functions of the app's quote service (test scope).
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The warrant calculator's functions of the quote stand-in, answered from
 * warrants.csv (the warrants' terms) and stocks.csv (their and their underlyings' quotes).
 *
 * WSEARCH (KEY: a code, or a part of a name): the first warrant that matches, as one line
 * "DATA=code_name_price_strike_ratio_underlyingPrice_volatility_rate_expiry(yyyy-MM-dd)"; no line
 * when none matches.
 *
 * WCALC (CODE, PRICE: the warrant's price, SPRICE: the underlying's price, VOL: its volatility
 * in %, RATE: the risk-free rate in %, DAYS: days to expiry): the warrant's Black-Scholes figures
 * as one line "DATA=" + 21 parts joined by "_": code, name, kind (認購 / 認售), underlying code,
 * underlying name, strike, ratio, last trading day, expiry, days left; then theoretical price,
 * moneyness (%), delta, gamma, theta (per day), vega and rho (per 1 %), effective leverage,
 * implied volatility (% from PRICE), intrinsic value and time value, all per warrant.
 *
 * WLIST (SEC: an issuer's name, STOCK: an underlying's code, CAT: an industry
 * code or an issuer's name, TYPE 0 all / 1 call / 2 put, SIDE: the filter's industry index, DAYS,
 * PRICE, LEVER: the filter's range indexes (warrant_filters.csv), PAGE, SIZE): the matching
 * warrants with their quote, their underlying's quote and their figures, one line each
 * (CODE, NAME, KIND, DEAL, UPDN, BUY, SELL, VOL, UNAME, UCODE, UDEAL, UUPDN, STRIKE, RATIO, MONEY,
 * DAYS, LEVER, IV, ISSUER, EXPIRY) after "#RESULT=000;COUNT=..;TOTAL=..".
 *
 * WRNTHEDGE (CODE: a stock, TYPE 2 a long holding hedged with puts / 1 a short one hedged with
 * calls, DATE: days-left range index as WDAYS, UNIT 0 lots / 1 shares, QTY, SIZE, PAGE): the
 * warrants on the stock that hedge the holding, after an 11-byte "#RESULT=000" head the number of
 * rows, then per warrant "stock_code_price_lots_name_cost_leverage_days" (the page shows the
 * fields after the first, the stock; it sorts fields 1 and 4 as text, the others as numbers;
 * lots: warrant lots of 1000 whose delta offsets the holding, rounded up; cost: lots * 1000 *
 * price), CRLF separated.
 *
 * WTARGET (CAT: an industry code, KEY: a code or name part): the underlying stocks with warrants,
 * one "code=name" line each, nothing when none matches.
 */
public final class WarrantService implements FrameServer.Handler {

    private final DataTable table;
    private final DataTable filters;
    private final MarketData market;

    public WarrantService(File dataDir, MarketData market) {
        this.table = new DataTable(new File(dataDir, "warrants.csv"));
        this.filters = new DataTable(new File(dataDir, "warrant_filters.csv"));
        this.market = market;
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        String fun = f.get("FUN");
        try {
            table.reloadIfChanged();
            filters.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply(fun, 0, 97, "data unreadable: " + e.getMessage());
        }
        if ("WLIST".equals(fun)) {
            return list(f);
        }
        if ("WTARGET".equals(fun)) {
            return targets(f);
        }
        if ("WRNTHEDGE".equals(fun)) {
            return hedge(f);
        }
        if ("WSEARCH".equals(fun)) {
            return search(f.get("KEY"));
        }
        if ("WCALC".equals(fun)) {
            return calculate(f);
        }
        return new FrameServer.Reply(fun, 0, 99, "function not supported: " + fun);
    }

    private Map<String, String> find(String key) {
        if (key == null || key.trim().isEmpty()) {
            return null;
        }
        String k = key.trim();
        for (Map<String, String> row : table.rows()) {
            if (k.equals(row.get("CODE"))) {
                return row;
            }
        }
        for (Map<String, String> row : table.rows()) {
            if (row.get("NAME").contains(k) || k.startsWith(row.get("CODE"))) {
                return row;
            }
        }
        return null;
    }

    private FrameServer.Reply search(String key) {
        Map<String, String> w = find(key);
        if (w == null) {
            return new FrameServer.Reply("WSEARCH", 0, 0, "").body("#RESULT=000;COUNT=0");
        }
        String data = w.get("CODE") + "_" + w.get("NAME") + "_" + price(w.get("CODE")) + "_" + w.get("STRIKE") + "_"
                + w.get("RATIO") + "_" + price(w.get("UNDERLYING")) + "_" + w.get("VOL") + "_" + w.get("RATE") + "_"
                + w.get("EXPIRY");
        return new FrameServer.Reply("WSEARCH", 0, 0, "").body("#RESULT=000;COUNT=1\nDATA=" + data);
    }

    private String price(String code) {
        Map<String, String> row = market.stock(code);
        if (row == null) {
            return "0";
        }
        String deal = row.get("DEAL");
        return deal == null || deal.isEmpty() ? row.get("YCLOSE") : deal;
    }

    private FrameServer.Reply calculate(Map<String, String> f) {
        Map<String, String> w = find(f.get("CODE"));
        if (w == null) {
            return new FrameServer.Reply("WCALC", 0, 0, "").body("#RESULT=000;COUNT=0");
        }
        double price;
        double s;
        double vol;
        double rate;
        int days;
        try {
            price = Double.parseDouble(f.get("PRICE"));
            s = Double.parseDouble(f.get("SPRICE"));
            vol = Double.parseDouble(f.get("VOL")) / 100.0;
            rate = Double.parseDouble(f.get("RATE")) / 100.0;
            days = Integer.parseInt(f.get("DAYS").trim());
        } catch (RuntimeException e) {
            return new FrameServer.Reply("WCALC", 0, 1, "試算參數錯誤");
        }
        boolean call = "C".equals(w.get("KIND"));
        double k = Double.parseDouble(w.get("STRIKE"));
        double ratio = Double.parseDouble(w.get("RATIO"));
        double t = Math.max(days, 0.5) / 365.0;
        Greeks g = blackScholes(call, s, k, t, rate, vol);
        double theory = g.price * ratio;
        double moneyness = (call ? (s - k) : (k - s)) / k * 100.0;
        double intrinsic = Math.max(call ? s - k : k - s, 0) * ratio;
        double leverage = price > 0 ? Math.abs(g.delta) * s * ratio / price : 0;
        double implied = impliedVolatility(call, price / ratio, s, k, t, rate);
        Map<String, String> under = market.stock(w.get("UNDERLYING"));
        String underName = under == null ? "" : under.get("NAME");
        StringBuilder sb = new StringBuilder();
        String[] basic = {w.get("CODE"), w.get("NAME"), call ? "認購" : "認售", w.get("UNDERLYING"), underName,
                w.get("STRIKE"), w.get("RATIO"), w.get("LAST_TRADE"), w.get("EXPIRY"), String.valueOf(days)};
        String[] results = {fmt(theory, 2), fmt(moneyness, 2) + "%", fmt(g.delta * ratio, 4), fmt(g.gamma * ratio, 4),
                fmt(g.theta * ratio / 365.0, 4), fmt(g.vega * ratio / 100.0, 4), fmt(g.rho * ratio / 100.0, 4),
                fmt(leverage, 2), implied < 0 ? "--" : fmt(implied * 100.0, 2) + "%", fmt(intrinsic, 2),
                fmt(price - intrinsic, 2)};
        for (String part : basic) {
            sb.append(sb.length() == 0 ? "" : "_").append(part);
        }
        for (String part : results) {
            sb.append('_').append(part);
        }
        return new FrameServer.Reply("WCALC", 0, 0, "").body("#RESULT=000;COUNT=1;DATE="
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "\nDATA=" + sb);
    }

    static final class Greeks {
        double price;
        double delta;
        double gamma;
        double theta;
        double vega;
        double rho;
    }

    /** European option price and greeks (theta per year, vega and rho per unit). */
    static Greeks blackScholes(boolean call, double s, double k, double t, double r, double vol) {
        Greeks g = new Greeks();
        double sqrtT = Math.sqrt(t);
        double d1 = (Math.log(s / k) + (r + vol * vol / 2) * t) / (vol * sqrtT);
        double d2 = d1 - vol * sqrtT;
        double disc = Math.exp(-r * t);
        double pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        if (call) {
            g.price = s * cdf(d1) - k * disc * cdf(d2);
            g.delta = cdf(d1);
            g.theta = -s * pdf * vol / (2 * sqrtT) - r * k * disc * cdf(d2);
            g.rho = k * t * disc * cdf(d2);
        } else {
            g.price = k * disc * cdf(-d2) - s * cdf(-d1);
            g.delta = cdf(d1) - 1;
            g.theta = -s * pdf * vol / (2 * sqrtT) + r * k * disc * cdf(-d2);
            g.rho = -k * t * disc * cdf(-d2);
        }
        g.gamma = pdf / (s * vol * sqrtT);
        g.vega = s * pdf * sqrtT;
        return g;
    }

    /** The volatility whose price is the given price (bisection over 0.1 % .. 500 %); -1 when none. */
    static double impliedVolatility(boolean call, double price, double s, double k, double t, double r) {
        double lo = 0.001;
        double hi = 5.0;
        if (blackScholes(call, s, k, t, r, lo).price > price || blackScholes(call, s, k, t, r, hi).price < price) {
            return -1;
        }
        for (int i = 0; i < 100; i++) {
            double mid = (lo + hi) / 2;
            if (blackScholes(call, s, k, t, r, mid).price < price) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) / 2;
    }

    /** Standard normal distribution (Abramowitz-Stegun 26.2.17). */
    static double cdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double v = 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x >= 0 ? v : 1 - v;
    }

    private static String fmt(double v, int scale) {
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    private String filterValue(String key, int index, String column) {
        for (Map<String, String> row : filters.rows()) {
            if (key.equals(row.get("KEY")) && String.valueOf(index).equals(row.get("INDEX"))) {
                return row.get(column);
            }
        }
        return null;
    }

    private boolean inRange(String key, String indexText, double value) {
        int index = toInt(indexText);
        if (index <= 0) {
            return true;
        }
        String min = filterValue(key, index, "MIN");
        String max = filterValue(key, index, "MAX");
        return (empty(min) || value >= Double.parseDouble(min)) && (empty(max) || value < Double.parseDouble(max));
    }

    private static int toInt(String s) {
        try {
            return empty(s) ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long daysLeft(String expiry) {
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expiry);
            Date today = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(
                    new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
            return Math.max(0, (end.getTime() - today.getTime()) / 86400000L);
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private FrameServer.Reply list(Map<String, String> f) {
        java.util.List<String> lines = new java.util.ArrayList<String>();
        String industry = toInt(f.get("SIDE")) > 0 ? filterValue("SOT", toInt(f.get("SIDE")), "VALUE") : null;
        for (Map<String, String> w : table.rows()) {
            String sec = f.get("SEC");
            if (!empty(sec) && !sec.equals(w.get("ISSUER"))) {
                continue;
            }
            if (!empty(f.get("STOCK")) && !f.get("STOCK").equals(w.get("UNDERLYING"))) {
                continue;
            }
            String cat = f.get("CAT");
            if (!empty(cat) && !cat.equals(w.get("CAT")) && !cat.equals(w.get("ISSUER"))) {
                continue;
            }
            int type = toInt(f.get("TYPE"));
            if ((type == 1 && !"C".equals(w.get("KIND"))) || (type == 2 && !"P".equals(w.get("KIND")))) {
                continue;
            }
            if (industry != null && !industry.equals(w.get("CAT"))) {
                continue;
            }
            boolean call = "C".equals(w.get("KIND"));
            double price = Double.parseDouble(price(w.get("CODE")));
            double s = Double.parseDouble(price(w.get("UNDERLYING")));
            double k = Double.parseDouble(w.get("STRIKE"));
            double ratio = Double.parseDouble(w.get("RATIO"));
            long days = daysLeft(w.get("EXPIRY"));
            double t = Math.max(days, 0.5) / 365.0;
            double vol = Double.parseDouble(w.get("VOL")) / 100.0;
            double rate = Double.parseDouble(w.get("RATE")) / 100.0;
            Greeks g = blackScholes(call, s, k, t, rate, vol);
            double leverage = price > 0 ? Math.abs(g.delta) * s * ratio / price : 0;
            if (!inRange("WDAYS", f.get("DAYS"), days) || !inRange("WPRICE", f.get("PRICE"), price)
                    || !inRange("WLEVER", f.get("LEVER"), leverage)) {
                continue;
            }
            Map<String, String> quote = market.stock(w.get("CODE"));
            Map<String, String> under = market.stock(w.get("UNDERLYING"));
            if (quote != null) {
                MarketData.derive(quote);
            }
            if (under != null) {
                MarketData.derive(under);
            }
            double implied = impliedVolatility(call, price / ratio, s, k, t, rate);
            StringBuilder sb = new StringBuilder();
            sb.append("CODE=").append(w.get("CODE")).append(";NAME=").append(w.get("NAME"))
                    .append(";KIND=").append(call ? "認購" : "認售")
                    .append(";DEAL=").append(price(w.get("CODE")))
                    .append(";UPDN=").append(quote == null ? "" : nz(quote.get("UPDN")))
                    .append(";BUY=").append(quote == null ? "" : nz(quote.get("BUY")))
                    .append(";SELL=").append(quote == null ? "" : nz(quote.get("SELL")))
                    .append(";VOL=").append(quote == null ? "" : nz(quote.get("VOL")))
                    .append(";UNAME=").append(under == null ? "" : nz(under.get("NAME")))
                    .append(";UCODE=").append(w.get("UNDERLYING"))
                    .append(";UDEAL=").append(price(w.get("UNDERLYING")))
                    .append(";UUPDN=").append(under == null ? "" : nz(under.get("UPDN")))
                    .append(";STRIKE=").append(w.get("STRIKE")).append(";RATIO=").append(w.get("RATIO"))
                    .append(";MONEY=").append(fmt((call ? s - k : k - s) / k * 100.0, 2)).append('%')
                    .append(";DAYS=").append(days)
                    .append(";LEVER=").append(fmt(leverage, 2))
                    .append(";IV=").append(implied < 0 ? "--" : fmt(implied * 100.0, 2) + "%")
                    .append(";ISSUER=").append(w.get("ISSUER")).append(";EXPIRY=").append(w.get("EXPIRY"));
            lines.add(sb.toString());
        }
        int size = toInt(f.get("SIZE")) > 0 ? toInt(f.get("SIZE")) : 50;
        int from = Math.min(toInt(f.get("PAGE")) * size, lines.size());
        int to = Math.min(lines.size(), from + size);
        StringBuilder body = new StringBuilder("#RESULT=000;COUNT=").append(to - from).append(";TOTAL=").append(lines.size());
        for (String line : lines.subList(from, to)) {
            body.append('\n').append(line);
        }
        return new FrameServer.Reply("WLIST", 0, 0, "").body(body.toString());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private FrameServer.Reply targets(Map<String, String> f) {
        java.util.Set<String> codes = new java.util.LinkedHashSet<String>();
        for (Map<String, String> w : table.rows()) {
            if (!empty(f.get("CAT")) && !f.get("CAT").equals(w.get("CAT"))) {
                continue;
            }
            String code = w.get("UNDERLYING");
            Map<String, String> under = market.stock(code);
            String name = under == null ? "" : under.get("NAME");
            String key = f.get("KEY");
            // a list pick sends its industry code as KEY too: then KEY is no code or name part
            if (!empty(key) && !key.equals(f.get("CAT")) && !code.contains(key.trim()) && !name.contains(key.trim())) {
                continue;
            }
            codes.add(code + "=" + name);
        }
        StringBuilder body = new StringBuilder();
        for (String line : codes) {
            body.append(body.length() == 0 ? "" : "\n").append(line);
        }
        return new FrameServer.Reply("WTARGET", 0, 0, "").body(body.toString());
    }

    private FrameServer.Reply hedge(Map<String, String> f) {
        String code = f.get("CODE");
        boolean longHolding = !"1".equals(f.get("TYPE"));
        long shares;
        try {
            shares = Long.parseLong(f.get("QTY").trim()) * ("1".equals(f.get("UNIT")) ? 1 : 1000);
        } catch (RuntimeException e) {
            shares = 0;
        }
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (Map<String, String> w : table.rows()) {
            if (code == null || !code.trim().equals(w.get("UNDERLYING"))) {
                continue;
            }
            boolean call = "C".equals(w.get("KIND"));
            if (longHolding == call || shares <= 0) {
                continue;
            }
            long days = daysLeft(w.get("EXPIRY"));
            if (!inRange("WDAYS", f.get("DATE"), days)) {
                continue;
            }
            double price = Double.parseDouble(price(w.get("CODE")));
            double s = Double.parseDouble(price(w.get("UNDERLYING")));
            double k = Double.parseDouble(w.get("STRIKE"));
            double ratio = Double.parseDouble(w.get("RATIO"));
            double t = Math.max(days, 0.5) / 365.0;
            Greeks g = blackScholes(call, s, k, t, Double.parseDouble(w.get("RATE")) / 100.0,
                    Double.parseDouble(w.get("VOL")) / 100.0);
            double deltaPerLot = Math.abs(g.delta) * ratio * 1000;
            if (deltaPerLot <= 0) {
                continue;
            }
            long lots = (long) Math.ceil(shares / deltaPerLot);
            double leverage = price > 0 ? Math.abs(g.delta) * s * ratio / price : 0;
            rows.add(code.trim() + "_" + w.get("CODE") + "_" + price(w.get("CODE")) + "_" + lots + "_" + w.get("NAME")
                    + "_" + fmt(lots * 1000 * price, 0) + "_" + fmt(leverage, 2) + "_" + days);
        }
        int size = toInt(f.get("SIZE")) > 0 ? toInt(f.get("SIZE")) : 20;
        int from = Math.min(toInt(f.get("PAGE")) * size, rows.size());
        int to = Math.min(rows.size(), from + size);
        StringBuilder body = new StringBuilder("#RESULT=000").append(rows.size());
        for (String row : rows.subList(from, to)) {
            body.append("\r\n").append(row);
        }
        return new FrameServer.Reply("WRNTHEDGE", 0, 0, "").body(body.toString());
    }
}
