package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The JSON company-data answers of the quote stand-in, SpNewWDealer from
 * wdealer.csv and SpNewWPrice from wprice.csv: {"root":{"rc":"000","date":..,"item":[{..},..]}} with the code's rows (stk or CODE
 * the stock) in file order, each row's columns but CODE and DATE as the item's fields and the
 * first row's DATE as root.date (and its "root.x" columns as root.x). A code without rows gets rc "005" and no items.
 */
public final class JsonTableService implements FrameServer.Handler {

    private final DataTable table;

    public JsonTableService(File dataDir, String fileName) {
        this.table = new DataTable(new File(dataDir, fileName));
    }

    /** True when the table has rows of the code. */
    public boolean has(String code) {
        try {
            table.reloadIfChanged();
        } catch (IOException e) {
            return false;
        }
        for (Map<String, String> row : table.rows()) {
            if (code != null && code.trim().equals(row.get("CODE"))) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        String fun = f.get("FUN");
        try {
            table.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply(fun, 0, 97, "data unreadable: " + e.getMessage());
        }
        String code = f.get("stk") != null ? f.get("stk") : f.get("CODE");
        if (code == null || code.trim().isEmpty()) {
            return new FrameServer.Reply(fun, 0, 12, "no stk");
        }
        code = code.trim();
        StringBuilder items = new StringBuilder();
        StringBuilder rootFields = new StringBuilder();
        String date = null;
        int n = 0;
        for (Map<String, String> row : table.rows()) {
            if (!code.equals(row.get("CODE"))) {
                continue;
            }
            if (date == null && row.get("DATE") != null) {
                date = row.get("DATE");
                for (String column : table.columns()) {
                    if (column.startsWith("root.") && row.get(column) != null && !row.get(column).isEmpty()) {
                        rootFields.append(',').append(quote(column.substring(5))).append(':').append(quote(row.get(column)));
                    }
                }
            }
            StringBuilder item = new StringBuilder();
            for (String column : table.columns()) {
                String value = row.get(column);
                if (column.equals("CODE") || column.equals("DATE") || column.startsWith("root.") || value == null) {
                    continue;
                }
                item.append(item.length() == 0 ? "{" : ",").append(quote(column)).append(':').append(quote(value));
            }
            items.append(n == 0 ? "" : ",").append(item.length() == 0 ? "{" : item).append('}');
            n++;
        }
        String body = "{\"root\":{\"rc\":" + quote(n == 0 ? "005" : "000")
                + (date == null ? "" : ",\"date\":" + quote(date))
                + rootFields
                + ",\"item\":[" + items + "]}}";
        return new FrameServer.Reply(fun, 0, 0, "").body(body);
    }
}
