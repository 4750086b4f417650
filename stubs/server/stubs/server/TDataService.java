package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The report data of the quote stand-in: TDATA (ID the report, CODE the stock; the report pages'
 * request) answers the rows of tdata.csv of that ID and code as one "KEY=value" line each, which
 * the page fills into its template. A code without rows for the ID gets EC=1 "查無資料".
 */
public final class TDataService implements FrameServer.Handler {

    private final DataTable table;

    public TDataService(File dataDir) {
        this.table = new DataTable(new File(dataDir, "tdata.csv"));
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
}
