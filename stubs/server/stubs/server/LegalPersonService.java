package stubs.server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The legal persons (institutional investors) table of the quote stand-in:
 * LEGALPERSON (CODE the stock) answers the code's rows of
 * legalperson.csv, newest day first, one "DATE=..;FOREIGN=..;TRUST=..;DEALER=..;TOTAL=..;CLOSE=..;
 * FOREIGN_HOLD=..;..." line each (lots with thousands separators, TOTAL the three net buys added).
 * The header line carries DAYS=20,60,120,240 and V1..V16: for each period the foreign, trust,
 * dealer and total net buy summed over its newest days (as many as the file has, up to the
 * period). A code without rows (or none) gets RESULT=005 and no lines.
 */
public final class LegalPersonService implements FrameServer.Handler {

    static final int[] DAYS = {20, 60, 120, 240};
    private static final String[] LOTS = {"FOREIGN", "TRUST", "DEALER", "FOREIGN_HOLD", "TRUST_HOLD", "DEALER_HOLD"};

    private final DataTable table;

    public LegalPersonService(File dataDir) {
        this.table = new DataTable(new File(dataDir, "legalperson.csv"));
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        try {
            table.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply("LEGALPERSON", 0, 97, "data unreadable: " + e.getMessage());
        }
        String code = f.get("CODE") == null ? "" : f.get("CODE").trim();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : table.rows()) {
            if (code.equals(row.get("CODE"))) {
                rows.add(row);
            }
        }
        rows.sort(new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("DATE").compareTo(a.get("DATE"));
            }
        });
        StringBuilder header = new StringBuilder("#RESULT=" + (rows.isEmpty() ? "005" : "000") + ";COUNT=" + rows.size());
        if (!rows.isEmpty()) {
            header.append(";DAYS=20,60,120,240");
            for (int p = 0; p < DAYS.length; p++) {
                long[] sums = new long[4];
                for (int i = 0; i < Math.min(DAYS[p], rows.size()); i++) {
                    long foreign = lots(rows.get(i).get("FOREIGN"));
                    long trust = lots(rows.get(i).get("TRUST"));
                    long dealer = lots(rows.get(i).get("DEALER"));
                    sums[0] += foreign;
                    sums[1] += trust;
                    sums[2] += dealer;
                    sums[3] += foreign + trust + dealer;
                }
                for (int k = 0; k < 4; k++) {
                    header.append(";V").append(4 * p + k + 1).append('=').append(group(sums[k]));
                }
            }
        }
        StringBuilder body = new StringBuilder(header);
        for (Map<String, String> row : rows) {
            StringBuilder line = new StringBuilder("DATE=" + row.get("DATE"));
            for (String column : table.columns()) {
                String value = row.get(column);
                if (column.equals("CODE") || column.equals("DATE") || value == null || value.isEmpty()) {
                    continue;
                }
                line.append(';').append(column).append('=').append(isLots(column) ? group(lots(value)) : value);
                if (column.equals("DEALER")) {
                    line.append(";TOTAL=").append(group(lots(row.get("FOREIGN")) + lots(row.get("TRUST")) + lots(value)));
                }
            }
            body.append('\n').append(line);
        }
        return new FrameServer.Reply("LEGALPERSON", 0, 0, "").body(body.toString());
    }

    private static boolean isLots(String column) {
        for (String c : LOTS) {
            if (c.equals(column)) {
                return true;
            }
        }
        return false;
    }

    private static long lots(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        return new BigDecimal(value.replace(",", "").trim()).longValue();
    }

    private static String group(long value) {
        return new DecimalFormat("#,##0").format(value);
    }
}
