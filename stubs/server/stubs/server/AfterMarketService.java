package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The after-market (securities) tables of the quote stand-in: AFTERMARKET (CODE: "A00" the market,
 * a stock code, empty for the default stock table S00; COUNT: most days, all when missing)
 * answers the code's rows of aftermarket.csv, newest day first, one "KEY=value;..." line each
 * with the file's column names as keys. A code without rows gets RESULT=005 and no lines.
 */
public final class AfterMarketService implements FrameServer.Handler {

    private final DataTable table;

    public AfterMarketService(File dataDir) {
        this.table = new DataTable(new File(dataDir, "aftermarket.csv"));
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        try {
            table.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply("AFTERMARKET", 0, 97, "data unreadable: " + e.getMessage());
        }
        String code = f.get("CODE") == null || f.get("CODE").trim().isEmpty() ? "S00" : f.get("CODE").trim();
        int limit = Integer.MAX_VALUE;
        try {
            if (f.get("COUNT") != null && !f.get("COUNT").isEmpty()) {
                limit = Integer.parseInt(f.get("COUNT"));
            }
        } catch (NumberFormatException e) {
            return new FrameServer.Reply("AFTERMARKET", 0, 12, "bad COUNT: " + f.get("COUNT"));
        }
        List<Map<String, String>> rows = new java.util.ArrayList<Map<String, String>>();
        for (Map<String, String> row : table.rows()) {
            if (code.equals(row.get("CODE"))) {
                rows.add(row);
            }
        }
        rows.sort(new java.util.Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("DATE").compareTo(a.get("DATE"));
            }
        });
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Map<String, String> row : rows) {
            if (n >= limit) {
                break;
            }
            StringBuilder line = new StringBuilder();
            for (String column : table.columns()) {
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
        return new FrameServer.Reply("AFTERMARKET", 0, 0, "")
                .body("#RESULT=" + (n == 0 ? "005" : "000") + ";COUNT=" + n + sb);
    }
}
