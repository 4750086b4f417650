package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The company finance tables of the quote stand-in: SpNewCashFlow,
 * SpNewFinRatio1..3, SpNewRev, SpNewAsset, SpNewDividend, SpNewExInter, SpNewDealer (the top
 * brokers), SpNewStkRef (supports and resistances), SpNewTreasStk (treasury-stock buybacks),
 * SpNewMthRev (revenue mix), SpNewOwner (shareholding distribution), SpNewProfit (income
 * statement) and SpNewFinAnalysis (the finance analysis page's three tabs by KIND); CODE the stock, KIND the balance sheet's or income statement's subject set or the
 * brokers' side. They answer the code's rows of finance.csv for
 * that function in file order (newest period first), one "SET=..;YQ=..;a=..;..." line each. A code
 * without rows gets RESULT=005 and no lines.
 */
public final class FinanceService implements FrameServer.Handler {

    /** The functions this service answers. */
    public static final String[] FUNCTIONS = {
            "SpNewCashFlow", "SpNewFinRatio1", "SpNewFinRatio2", "SpNewFinRatio3", "SpNewRev", "SpNewAsset",
            "SpNewDividend", "SpNewExInter", "SpNewDealer", "SpNewStkRef", "SpNewTreasStk", "SpNewMthRev", "SpNewOwner", "SpNewProfit",
            "SpNewFinAnalysis"};

    private final DataTable table;

    public FinanceService(File dataDir) {
        this.table = new DataTable(new File(dataDir, "finance.csv"));
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        String fun = f.get("FUN");
        try {
            table.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply(fun, 0, 97, "data unreadable: " + e.getMessage());
        }
        String code = f.get("CODE") == null ? "" : f.get("CODE").trim();
        if (code.isEmpty()) {
            return new FrameServer.Reply(fun, 0, 12, "no CODE");
        }
        String kind = f.get("KIND") == null ? "" : f.get("KIND").trim();
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Map<String, String> row : table.rows()) {
            if (!fun.equals(row.get("FUN")) || !code.equals(row.get("CODE"))) {
                continue;
            }
            String rowKind = row.get("KIND") == null ? "" : row.get("KIND");
            if (!kind.isEmpty() && !rowKind.isEmpty() && !kind.equals(rowKind)) {
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String column : table.columns()) {
                if (column.equals("FUN") || column.equals("CODE") || column.equals("KIND")) {
                    continue;
                }
                String value = row.get(column);
                if (value == null || value.isEmpty()) {
                    continue;
                }
                if (line.length() > 0) {
                    line.append(';');
                }
                line.append(column).append('=').append(value);
            }
            sb.append('\n').append(line);
            n++;
        }
        return new FrameServer.Reply(fun, 0, 0, "")
                .body("#RESULT=" + (n == 0 ? "005" : "000") + ";COUNT=" + n + sb);
    }
}
