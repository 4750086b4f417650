// Stand-in for the trade service's speed order account queries (test scope, JDK only).
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * Answers the speed order pages' account queries of the trade server from positions.csv and the
 * quotes of MarketData: S3083 (inventory: NAME, VOLUME lots, COST, MARKETVALUE = lots x 1000 x
 * DEAL), S3086 (unrealized: VOLUME, COST per share, PROFIT = market value - cost) and S3087
 * (realized: VOLUME, COST, PROFIT, PROFITRATE in %). AC picks the account, STOCKID the code (empty:
 * every code). One "|>CODE=..|>NAME=..|>...|>" line per row. Needs a signed-in connection.
 */
public class SpeedOrderAccountService implements FrameServer.Handler {

    private final DataTable positions;
    private final MarketData market;

    public SpeedOrderAccountService(File dataDir, MarketData market) {
        this.positions = new DataTable(new File(dataDir, "positions.csv"));
        this.market = market;
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        String fun = f.get("FUN");
        if (client.attributes.get("user") == null) {
            return new FrameServer.Reply(fun, 0, 2, "請先登入");
        }
        try {
            positions.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply(fun, 0, 97, "positions unreadable: " + e.getMessage());
        }
        String account = f.get("AC") != null ? f.get("AC") : f.get("ACCOUNT");
        String code = f.get("STOCKID") == null ? "" : f.get("STOCKID");
        StringBuilder body = new StringBuilder();
        int n = 0;
        for (Map<String, String> row : positions.rows()) {
            if (account != null && !account.equals(row.get("ACCOUNT"))) {
                continue;
            }
            if (!code.isEmpty() && !code.equals(row.get("CODE"))) {
                continue;
            }
            String line = line(fun, row);
            if (line != null) {
                body.append(line).append("\r\n");
                n++;
            }
        }
        return new FrameServer.Reply(fun, 0, 0, "").put("COUNT", String.valueOf(n)).body(body.toString());
    }

    private String line(String fun, Map<String, String> row) {
        BigDecimal lots = number(row.get("VOLUME"));
        BigDecimal cost = number(row.get("COST"));
        Map<String, String> quote = market.stock(row.get("CODE"));
        BigDecimal deal = number(quote == null ? null : quote.get("DEAL"));
        BigDecimal value = lots.multiply(new BigDecimal(1000)).multiply(deal);
        StringBuilder b = new StringBuilder();
        field(b, "CODE", row.get("CODE"));
        field(b, "NAME", row.get("NAME"));
        if ("S3083".equals(fun)) {
            if (lots.signum() == 0) {
                return null;
            }
            field(b, "VOLUME", lots.toPlainString());
            field(b, "COST", cost.toPlainString());
            field(b, "MARKETVALUE", value.setScale(0, RoundingMode.HALF_UP).toPlainString());
        } else if ("S3086".equals(fun)) {
            if (lots.signum() == 0) {
                return null;
            }
            field(b, "VOLUME", lots.toPlainString());
            field(b, "COST", cost.divide(lots.multiply(new BigDecimal(1000)), 4, RoundingMode.HALF_UP).toPlainString());
            field(b, "PROFIT", value.subtract(cost).setScale(0, RoundingMode.HALF_UP).toPlainString());
        } else {
            BigDecimal sold = number(row.get("REALIZEDVOLUME"));
            if (sold.signum() == 0) {
                return null;
            }
            BigDecimal soldCost = number(row.get("REALIZEDCOST"));
            BigDecimal profit = number(row.get("REALIZEDPROFIT"));
            field(b, "VOLUME", sold.toPlainString());
            field(b, "COST", soldCost.toPlainString());
            field(b, "PROFIT", profit.toPlainString());
            field(b, "PROFITRATE", soldCost.signum() == 0 ? "0"
                    : profit.multiply(new BigDecimal(100)).divide(soldCost, 4, RoundingMode.HALF_UP).toPlainString());
        }
        return b.append("|>").toString();
    }

    private static void field(StringBuilder b, String key, String value) {
        b.append("|>").append(key).append('=').append(value == null ? "" : value);
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
