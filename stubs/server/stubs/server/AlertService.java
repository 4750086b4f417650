package stubs.server;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The price alerts of the quote stand-in: SETALERT (ACCOUNT, CODE, NAME, CONDITION: every
 * condition of the code, each "\u0002type\u0002value\u0002count\u0002date\u0002\u0003") replaces
 * the account's conditions of a code; GETALERT (ACCOUNT, CODE; empty code for all) lists them,
 * one "CODE=..;NAME=..;TYPE=..;VALUE=..;COUNT=..;DATE=.." line each; DELALERT (ACCOUNT, CODE;
 * empty for all) removes them. A condition with an empty value (other than a switch type, 33) is
 * refused with EC=11.
 * <p>
 * When a quote changes, the conditions on it are checked against the new quote: type 0 deal at
 * or above the value, 1 at or below, 2 the change percent at or above, 3 the fall percent at or
 * above. A met condition is pushed to the account's connected apps as the item's quote line with
 * ALERT_TYPE, ALERT_VALUE and ALERT_MSG added; count 1 removes it after that, count 0 keeps it
 * and fires again only after the quote has left the condition.
 */
public final class AlertService implements FrameServer.Handler {

    private static final String ACCOUNT_KEY = "alertAccount";
    private static final String CHANNEL_KEY = "alertChannel";

    /** One condition of an account on a code. */
    static final class Condition {
        String code;
        String name;
        String type;
        String value;
        String count;
        String date;
        boolean met;
    }

    private final MarketData market;
    private final QuoteServer server;
    /** account -> code -> its conditions, in the order set. */
    private final Map<String, Map<String, List<Condition>>> alerts = new LinkedHashMap<String, Map<String, List<Condition>>>();

    public AlertService(MarketData market, QuoteServer server) {
        this.market = market;
        this.server = server;
        market.addListener(new MarketData.ChangeListener() {
            @Override
            public void onChanged(List<String> codes) {
                check(codes);
            }
        });
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        String fun = f.get("FUN");
        String account = f.get("ACCOUNT") == null ? "" : f.get("ACCOUNT");
        client.attributes.put(ACCOUNT_KEY, account);
        client.attributes.put(CHANNEL_KEY, channel);
        String code = f.get("CODE") == null ? "" : f.get("CODE").trim();
        switch (fun) {
            case "SETALERT":
                return set(account, code, f.get("NAME"), f.get("CONDITION"));
            case "GETALERT":
                return list(account, code);
            case "DELALERT":
                synchronized (alerts) {
                    Map<String, List<Condition>> byCode = alerts.get(account);
                    if (byCode != null) {
                        if (code.isEmpty()) {
                            byCode.clear();
                        } else {
                            for (String c : code.split(",")) {
                                byCode.remove(c.trim());
                            }
                        }
                    }
                }
                return new FrameServer.Reply(fun, 0, 0, "").body("#RESULT=000;COUNT=0\n");
            default:
                return new FrameServer.Reply(fun, 0, 99, "function not supported: " + fun);
        }
    }

    private FrameServer.Reply set(String account, String code, String name, String conditionText) {
        if (code.isEmpty()) {
            return new FrameServer.Reply("SETALERT", 0, 10, "no code");
        }
        List<Condition> list = new ArrayList<Condition>();
        if (conditionText != null) {
            for (String record : conditionText.split("\u0003")) {
                String[] p = record.split("\u0002", -1);
                // "\u0002type\u0002value\u0002count\u0002date\u0002": p[0] is empty
                if (p.length < 4 || p[1].trim().isEmpty()) {
                    continue;
                }
                Condition c = new Condition();
                c.code = code;
                c.name = name == null ? "" : name;
                c.type = p[1].trim();
                c.value = p[2].trim();
                c.count = p[3].trim();
                c.date = p.length > 4 ? p[4].trim() : "";
                if (c.value.isEmpty() && !"33".equals(c.type)) {
                    return new FrameServer.Reply("SETALERT", 0, 11, "condition " + c.type + " has no value");
                }
                if (!c.value.isEmpty() && !"33".equals(c.type)) {
                    try {
                        new BigDecimal(c.value);
                    } catch (NumberFormatException e) {
                        return new FrameServer.Reply("SETALERT", 0, 11, "condition " + c.type + " value is not a number");
                    }
                }
                list.add(c);
            }
        }
        synchronized (alerts) {
            Map<String, List<Condition>> byCode = alerts.get(account);
            if (byCode == null) {
                byCode = new LinkedHashMap<String, List<Condition>>();
                alerts.put(account, byCode);
            }
            if (list.isEmpty()) {
                byCode.remove(code);
            } else {
                byCode.put(code, list);
            }
        }
        return new FrameServer.Reply("SETALERT", 0, 0, "").body("#RESULT=000;COUNT=" + list.size() + "\n");
    }

    private FrameServer.Reply list(String account, String code) {
        StringBuilder body = new StringBuilder();
        int n = 0;
        synchronized (alerts) {
            Map<String, List<Condition>> byCode = alerts.get(account);
            if (byCode != null) {
                for (Map.Entry<String, List<Condition>> e : byCode.entrySet()) {
                    if (!code.isEmpty() && !code.equals(e.getKey())) {
                        continue;
                    }
                    for (Condition c : e.getValue()) {
                        body.append("CODE=").append(c.code).append(";NAME=").append(c.name.replace(';', ','))
                                .append(";TYPE=").append(c.type).append(";VALUE=").append(c.value)
                                .append(";COUNT=").append(c.count).append(";DATE=").append(c.date).append('\n');
                        n++;
                    }
                }
            }
        }
        return new FrameServer.Reply("GETALERT", 0, 0, "").body("#RESULT=000;COUNT=" + n + "\n" + body);
    }

    /** Checks the conditions on the changed codes and pushes the met ones. */
    void check(List<String> codes) {
        List<String[]> fired = new ArrayList<String[]>();
        synchronized (alerts) {
            for (Map.Entry<String, Map<String, List<Condition>>> acc : alerts.entrySet()) {
                for (String code : codes) {
                    List<Condition> list = acc.getValue().get(code);
                    if (list == null) {
                        continue;
                    }
                    Map<String, String> row = market.stock(code);
                    if (row == null) {
                        continue;
                    }
                    MarketData.derive(row);
                    for (Iterator<Condition> it = list.iterator(); it.hasNext(); ) {
                        Condition c = it.next();
                        String message = evaluate(c, row);
                        if (message == null) {
                            c.met = false;
                            continue;
                        }
                        if (c.met) {
                            continue;
                        }
                        c.met = true;
                        fired.add(new String[]{acc.getKey(), code, c.type, c.value, message});
                        if ("1".equals(c.count)) {
                            it.remove();
                        }
                    }
                    if (list.isEmpty()) {
                        acc.getValue().remove(code);
                    }
                }
            }
        }
        for (String[] a : fired) {
            push(a[0], a[1], a[2], a[3], a[4]);
        }
    }

    /** The alert text when the condition is met by the quote row, else null. */
    static String evaluate(Condition c, Map<String, String> row) {
        BigDecimal value;
        try {
            value = new BigDecimal(c.value);
        } catch (NumberFormatException e) {
            return null;
        }
        BigDecimal deal = number(row.get("DEAL"));
        BigDecimal range = number(row.get("RANGE") == null ? null : row.get("RANGE").replace("+", ""));
        String who = row.get("NAME") + "(" + row.get("CODE") + ")";
        switch (c.type) {
            case "0":
                return deal != null && deal.compareTo(value) >= 0 ? who + " 成交價 " + row.get("DEAL") + " 已高於 " + c.value : null;
            case "1":
                return deal != null && deal.compareTo(value) <= 0 ? who + " 成交價 " + row.get("DEAL") + " 已低於 " + c.value : null;
            case "2":
                return range != null && range.compareTo(value) >= 0 ? who + " 漲幅 " + row.get("RANGE") + "% 已達 " + c.value + "%" : null;
            case "3":
                return range != null && range.negate().compareTo(value) >= 0 ? who + " 跌幅 " + row.get("RANGE") + "% 已達 " + c.value + "%" : null;
            default:
                return null;
        }
    }

    private static BigDecimal number(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void push(String account, String code, String type, String value, String message) {
        String line = market.itemLine(code) + ";ALERT_TYPE=" + type + ";ALERT_VALUE=" + value
                + ";ALERT_MSG=" + message.replace(';', ',');
        for (FrameServer.Client client : server.clients) {
            if (!account.equals(client.attributes.get(ACCOUNT_KEY))) {
                continue;
            }
            Object ch = client.attributes.get(CHANNEL_KEY);
            Map<String, String> header = new LinkedHashMap<String, String>();
            header.put("FUN", "ALERT");
            header.put("KEY", code);
            try {
                client.send(FrameServer.KIND_PUSH, 0, ch == null ? "S" : ch.toString(), header,
                        line.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                client.close();
            }
        }
    }

    /** The conditions an account has on a code (for tests): "type:value:count" each. */
    public List<String> conditions(String account, String code) {
        List<String> out = new ArrayList<String>();
        synchronized (alerts) {
            Map<String, List<Condition>> byCode = alerts.get(account);
            if (byCode != null && byCode.get(code) != null) {
                for (Condition c : byCode.get(code)) {
                    out.add(c.type + ":" + c.value + ":" + c.count);
                }
            }
        }
        return out;
    }
}
