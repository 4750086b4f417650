// Stand-in for the option chain (T table) function of the app's quote service (test scope).
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The option table function "OPTEX" of the quote stand-in, answered from
 * options.csv and the quotes of stocks.csv. Fields: ID (product id, e.g. TXO; a leading "*" asks
 * for the table across months and is answered like the product), MONTH (yyyyMM, empty for the
 * nearest month), OFFSET / COUNT (strike rows). Body: a head line
 * "#RESULT=000;COUNT=rows;TOTAL=rows;PRODUCT=..;MONTH=..;MONTHS=<product>Opt<month>,..", the
 * underlying's quote as "ROLE=U;..." and per strike "ROLE=C;STRIKE=..;<call quote>" and
 * "ROLE=P;STRIKE=..;<put quote>". An unknown product or month gets RESULT=001 and no rows.
 * GETOPTEX (the order pages' name: product in CODE, INDEX the first row) is answered the same
 * way under its own name.
 */
public final class OptionService implements FrameServer.Handler {

    private final DataTable table;
    private final MarketData market;

    public OptionService(File dataDir, MarketData market) {
        this.table = new DataTable(new File(dataDir, "options.csv"));
        this.market = market;
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        try {
            table.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply(fun(f), 0, 97, "data unreadable: " + e.getMessage());
        }
        String product = f.get("ID") != null ? f.get("ID").trim() : f.get("CODE") == null ? "" : f.get("CODE").trim();
        if (product.startsWith("*")) {
            product = product.substring(1);
        }
        String month = f.get("MONTH") == null ? "" : f.get("MONTH").trim();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Set<String> months = new LinkedHashSet<String>();
        for (Map<String, String> row : table.rows()) {
            if (product.equals(row.get("PRODUCT"))) {
                months.add(row.get("MONTH"));
            }
        }
        if (month.isEmpty() && !months.isEmpty()) {
            month = months.iterator().next();
        }
        for (Map<String, String> row : table.rows()) {
            if (product.equals(row.get("PRODUCT")) && month.equals(row.get("MONTH"))) {
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            return new FrameServer.Reply(fun(f), 0, 0, "查無資料").body("#RESULT=001;COUNT=0;TOTAL=0");
        }
        int offset = Math.max(0, toInt(f.get("OFFSET"), toInt(f.get("INDEX"), 0)));
        int count = toInt(f.get("COUNT"), 0);
        int from = Math.min(offset, rows.size());
        int to = count > 0 ? Math.min(rows.size(), from + count) : rows.size();
        StringBuilder monthCodes = new StringBuilder();
        for (String m : months) {
            if (monthCodes.length() > 0) {
                monthCodes.append(',');
            }
            monthCodes.append(product).append("Opt").append(m);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("#RESULT=000;COUNT=").append(to - from).append(";TOTAL=").append(rows.size())
                .append(";PRODUCT=").append(product).append(";MONTH=").append(month)
                .append(";MONTHS=").append(monthCodes);
        sb.append("\nROLE=U;").append(market.itemLine(rows.get(0).get("UNDERLYING")));
        for (Map<String, String> row : rows.subList(from, to)) {
            sb.append("\nROLE=C;STRIKE=").append(row.get("STRIKE")).append(';').append(market.itemLine(row.get("CALL")));
            sb.append("\nROLE=P;STRIKE=").append(row.get("STRIKE")).append(';').append(market.itemLine(row.get("PUT")));
        }
        return new FrameServer.Reply(fun(f), 0, 0, "").put("COUNT", String.valueOf(to - from)).body(sb.toString());
    }

    /** The answer's name: the function asked (OPTEX or GETOPTEX). */
    private static String fun(Map<String, String> f) {
        return "GETOPTEX".equals(f.get("FUN")) ? "GETOPTEX" : "OPTEX";
    }

    private static int toInt(String s, int def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
