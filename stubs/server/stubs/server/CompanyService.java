package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The company profile of the quote stand-in: SpNewCompany (stk or CODE the
 * stock) answers the code's rows of company.csv (SpNewInvest: invest.csv,
 * SpNewPStk: pledge.csv, SpNewMJornalStk: jornal.csv) in file order, one "KIND=..;VALUE=.." (or
 * "KIND=T;MARKET=..;NAMES=..;CODES=..") line each. A code without rows gets RESULT=005.
 */
public final class CompanyService implements FrameServer.Handler {

    private final DataTable table;

    public CompanyService(File dataDir) {
        this(dataDir, "company.csv");
    }

    /** The same answers from another per-stock table (e.g. invest.csv for SpNewInvest). */
    public CompanyService(File dataDir, String fileName) {
        this.table = new DataTable(new File(dataDir, fileName));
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
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Map<String, String> row : table.rows()) {
            if (!code.equals(row.get("CODE"))) {
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String column : table.columns()) {
                String value = row.get(column);
                if (column.equals("CODE") || value == null || value.isEmpty()) {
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
