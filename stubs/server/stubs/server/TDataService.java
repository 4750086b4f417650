package stubs.server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The report data of the quote stand-in: TDATA (ID the report, CODE the stock; the report pages'
 * request) answers the rows of tdata.csv of that ID and code as one "KEY=value" line each, which
 * the page fills into its template. A code without rows for the ID gets EC=1 "查無資料".
 * The hot warrant ranks and the strategies are worked out, one "result" line of table rows: WR01 the
 * warrants of stocks.csv (TYPE WR) by volume, WR02 those up by their rise, WR03 those down by their fall,
 * WR04 the calls and WR05 the puts of warrants.csv by volume; a strategy (an ID of smart.csv) its
 * stocks (CODES) with their figure (VALUE). A rank or strategy without stocks gets EC=1 too.
 */
public final class TDataService implements FrameServer.Handler {

    private final DataTable table;
    private final MarketData market;
    private final DataTable warrants;
    private final DataTable smart;

    public TDataService(File dataDir, MarketData market) {
        this.table = new DataTable(new File(dataDir, "tdata.csv"));
        this.market = market;
        this.warrants = new DataTable(new File(dataDir, "warrants.csv"));
        this.smart = new DataTable(new File(dataDir, "smart.csv"));
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        try {
            table.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply("TDATA", 0, 97, "data unreadable: " + e.getMessage());
        }
        String id = f.get("ID") == null ? "" : f.get("ID").trim();
        String code = f.get("CODE") == null ? "" : f.get("CODE").trim();
        StringBuilder sb = new StringBuilder();
        int n = 0;
        String rows = null;
        try {
            rows = code.isEmpty() ? computed(id) : null;
        } catch (IOException e) {
            return new FrameServer.Reply("TDATA", 0, 97, "data unreadable: " + e.getMessage());
        }
        if (rows != null) {
            return rows.isEmpty() ? new FrameServer.Reply("TDATA", 0, 1, "查無資料")
                    : new FrameServer.Reply("TDATA", 0, 0, "").body("#RESULT=000;COUNT=1\nresult=" + rows);
        }
        for (Map<String, String> row : table.rows()) {
            if (id.equals(row.get("ID")) && code.equals(row.get("CODE"))) {
                sb.append('\n').append(row.get("KEY")).append('=').append(row.get("VALUE"));
                n++;
            }
        }
        if (n == 0) {
            return new FrameServer.Reply("TDATA", 0, 1, "查無資料");
        }
        return new FrameServer.Reply("TDATA", 0, 0, "").body("#RESULT=000;COUNT=" + n + sb);
    }

    /** The table rows of a rank (WR01..WR05) or a strategy (an ID of smart.csv), "" for none; null for another ID. */
    private String computed(String id) throws IOException {
        StringBuilder sb = new StringBuilder();
        smart.reloadIfChanged();
        for (Map<String, String> row : smart.rows()) {
            if (id.equals(row.get("ID"))) {
                Map<String, String> values = new LinkedHashMap<String, String>();
                for (String pair : row.get("VALUE").split(";")) {
                    values.put(pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1));
                }
                for (String code : row.get("CODES").split(";")) {
                    Map<String, String> stock = market.stock(code);
                    if (stock != null) {
                        sb.append(link(code, stock.get("NAME"))).append("<td>").append(values.get(code)).append("</td></tr>");
                    }
                }
                return sb.toString();
            }
        }
        if (!id.matches("WR0[1-5]")) {
            return null;
        }
        warrants.reloadIfChanged();
        Map<String, String> kinds = new LinkedHashMap<String, String>();
        for (Map<String, String> w : warrants.rows()) {
            kinds.put(w.get("CODE"), w.get("KIND"));
        }
        List<Map<String, String>> ranked = new ArrayList<Map<String, String>>();
        for (Map<String, String> stock : market.allStocks()) {
            if ("WR".equals(stock.get("TYPE"))) {
                Map<String, String> quote = quote(stock.get("CODE"));
                BigDecimal range = number(quote.get("RANGE"));
                boolean in = id.equals("WR01") || (id.equals("WR02") && range.signum() > 0) || (id.equals("WR03") && range.signum() < 0)
                        || (id.equals("WR04") && "C".equals(kinds.get(quote.get("CODE"))))
                        || (id.equals("WR05") && "P".equals(kinds.get(quote.get("CODE"))));
                if (in) {
                    ranked.add(quote);
                }
            }
        }
        final boolean byRange = id.equals("WR02") || id.equals("WR03");
        Comparator<Map<String, String>> order = Comparator.comparing(q -> number(q.get(byRange ? "RANGE" : "VOL")));
        ranked.sort(id.equals("WR03") ? order : order.reversed());
        for (Map<String, String> q : ranked) {
            sb.append(link(q.get("CODE"), q.get("NAME"))).append("<td>").append(q.get("DEAL")).append("</td><td>")
                    .append(byRange ? q.get("RANGE") + "%" : q.get("VOL")).append("</td></tr>");
        }
        return sb.toString();
    }

    /** A row's first two cells: the code, and the name linking to the code's page. */
    private static String link(String code, String name) {
        return "<tr><td>" + code + "</td><td><a href='02," + code + "'>" + name + "</a></td>";
    }

    /** The code's quote as the quote server answers it (with RANGE, its change in percent). */
    private Map<String, String> quote(String code) {
        Map<String, String> quote = new LinkedHashMap<String, String>();
        for (String pair : market.itemLine(code).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                quote.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return quote;
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
