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
 * The stock information menu's functions (STOCK_INFO) are answered from the company data files the
 * native stock information pages read: NAME and CODE of the stock, ROWS the table rows of the code's
 * rows in the file (those matching the function's filter) with its columns, and each of those cells as
 * column + row number (VALUE1, ...); a code without such rows gets EC=1 "查無資料".
 */
public final class TDataService implements FrameServer.Handler {

    private final DataTable table;
    private final MarketData market;
    private final DataTable warrants;
    private final DataTable smart;
    private final File dataDir;
    private final Map<String, DataTable> files = new java.util.concurrent.ConcurrentHashMap<String, DataTable>();

    /**
     * The stock information functions: id, the data file its native page reads, the filter of its
     * rows (COLUMN=regex, ';' between two) and the columns shown.
     */
    private static final String[][] STOCK_INFO = {
            {"n20", "company.csv", "KIND=C|M", "VALUE"},
            {"n04", "finance.csv", "FUN=SpNewMthRev", "YQ,a,b,c"},
            {"n05", "invest.csv", "", "NAME,THIS,TOTAL,BOOK,SHARES,RATE,METHOD"},
            {"n24", "jornal.csv", "", "EVENT,DATE,DETAIL"},
            {"n25", "relate.csv", "a=.+", "a,b,c,d,e"},
            {"n11", "finance.csv", "FUN=SpNewTreasStk", "YQ,a,b"},
            {"n02", "finance.csv", "FUN=SpNewDividend", "YQ,a,b,c,d"},
            {"n03", "finance.csv", "FUN=SpNewExInter", "YQ,a,b,c,d"},
            {"n14", "finance.csv", "FUN=SpNewOwner", "a,b,c,d"},
            {"n27", "phold.csv", "a=.+", "a,b,c,d,e,f,g,h"},
            {"n09", "transfer.csv", "", "DATE,PLEDGER,ROLE,PLEDGED,RELEASED,TOTAL,PLEDGEE"},
            {"n10", "pledge.csv", "", "DATE,PLEDGER,ROLE,PLEDGED,RELEASED,TOTAL,PLEDGEE"},
            {"n15", "finance.csv", "FUN=SpNewRev", "a,b,c,d,e,f"},
            {"n16", "finance.csv", "FUN=SpNewProfit;KIND=1;SET=1", "YQ,a,b,c,d,e,f"},
            {"n17", "finance.csv", "FUN=SpNewAsset;KIND=1;SET=1", "YQ,a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r"},
            {"n18", "finance.csv", "FUN=SpNewCashFlow;SET=1", "YQ,a,b,c,d,e,f"},
            {"n19", "finance.csv", "FUN=SpNewFinRatio1;SET=1", "YQ,a,b,c,d,e,f,g"},
            {"n22", "finance.csv", "FUN=SpNewFinRatio2;SET=1", "YQ,a,b,c"},
            {"n23", "finance.csv", "FUN=SpNewFinRatio3;SET=1", "YQ,a,b,c,d,e,f,g,h,i,j,k"},
            {"n06", "spcorp.csv", "", "a,b,c,d,e"},
            {"n08", "mdealer.csv", "", "a,b,c,d,e"},
            {"n13", "finance.csv", "FUN=SpNewDealer;KIND=1;SET=1", "a,b,c,d"},
            {"n07", "loan.csv", "", "a,b,c,d,e,f,g"},
            {"n21", "deposit.csv", "", "a,b,c,e,f"},
            {"n26", "chip.csv", "", "a,b,c"},
            {"n01", "finance.csv", "FUN=SpNewStkRef", "YQ,a,b"},
            {"S2", "wprice.csv", "", "a,b,c,d,h"},
            {"S8", "company.csv", "KIND=C", "VALUE"},
            {"S5", "wcorp.csv", "", "a,b,c,d,e"},
            {"S11", "wdealer.csv", "", "a,b,c,d"},
    };

    public TDataService(File dataDir, MarketData market) {
        this.table = new DataTable(new File(dataDir, "tdata.csv"));
        this.market = market;
        this.warrants = new DataTable(new File(dataDir, "warrants.csv"));
        this.smart = new DataTable(new File(dataDir, "smart.csv"));
        this.dataDir = dataDir;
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
        Map<String, String> stock = market.stock(code);
        for (String[] info : STOCK_INFO) {
            // a stock's (not a warrant's, whose page fills "result") function without rows here
            if (n == 0 && info[0].equals(id) && stock != null && !"WR".equals(stock.get("TYPE"))) {
                try {
                    return stockInfo(info, code, stock.get("NAME"));
                } catch (IOException e) {
                    return new FrameServer.Reply("TDATA", 0, 97, "data unreadable: " + e.getMessage());
                }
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
        return FrameServer.parseFields(market.itemLine(code));
    }

    /** A figure of a quote, 0 when it has none. */
    private static BigDecimal number(String s) {
        BigDecimal n = MarketData.number(s);
        return n == null ? BigDecimal.ZERO : n;
    }

    /** A stock information function's answer: the code's rows of its file as NAME, CODE, ROWS and the cells. */
    private FrameServer.Reply stockInfo(String[] info, String code, String name) throws IOException {
        DataTable file = files.computeIfAbsent(info[1], fileName -> new DataTable(new File(dataDir, fileName)));
        file.reloadIfChanged();
        StringBuilder rows = new StringBuilder();
        StringBuilder cells = new StringBuilder();
        int n = 0;
        for (Map<String, String> row : file.rows()) {
            if (!code.equals(row.get("CODE")) || !matches(row, info[2])) {
                continue;
            }
            n++;
            rows.append("<tr>");
            for (String column : info[3].split(",")) {
                String value = row.get(column) == null ? "" : row.get(column);
                rows.append("<td>").append(value).append("</td>");
                cells.append('\n').append(column).append(n).append('=').append(value);
            }
            rows.append("</tr>");
        }
        if (n == 0) {
            return new FrameServer.Reply("TDATA", 0, 1, "查無資料");
        }
        return new FrameServer.Reply("TDATA", 0, 0, "").body("#RESULT=000;COUNT=" + n + "\nNAME=" + name
                + "\nCODE=" + code + "\nROWS=" + rows + cells);
    }

    /** Whether the row meets the filter: each COLUMN=regex of it (';' between two). */
    private static boolean matches(Map<String, String> row, String filter) {
        for (String part : filter.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && !(row.get(part.substring(0, eq)) == null ? "" : row.get(part.substring(0, eq))).matches(part.substring(eq + 1))) {
                return false;
            }
        }
        return true;
    }
}
