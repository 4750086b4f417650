// Stand-in for the app's trade (TP) service (test scope, JDK only).
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the trade telegrams ("|>FUN=..|>KEY=value|>"). Sign-in accepts the accounts of
 * accounts.csv (ID, PASSWORD, NAME, BROKER, BRANCH, ACCOUNT, TYPE); orders are kept for as long
 * as the server runs and listed back.
 *
 * Functions: LOGIN (ID, PASSWORD; answers NAME, ACCOUNTS "broker-branch-account[-market]" joined by ',',
 * TOKEN), LOGOUT, ORDER (ACCOUNT, CODE, SIDE B/S, PRICE, QTY; answers ORDERNO), the signed order
 * telegrams S2001 / F2001 / E2001 (ORDERNO, RAWDATA fields of TelegramBuilder), the stock order W1001 and
 * sub-brokerage order W1601 (with SIDE: ACCOUNT, CODE, MARKET, SIDE, PRICE, QTY, CREDIT), the futures /
 * options order W1011 and conditional order W1012 (ACCOUNT, CODE, SIDE, PRICE, QTY, TRIGGER, ...), ORDERS (ACCOUNT:
 * one "|>ORDERNO=..|>CODE=..|>...|>" line per order), CANCEL (ORDERNO), FILE (as the quote
 * service), the account functions of account_pages.csv (W1001 ...: CAP the page's title, the body
 * its html; the menu of them comes with LOGIN as ACCMENU "LIST,TITLE,FUNCTION,URL" joined by ';'; a
 * DEALS page lists the orders that dealt: a buy priced at or above the code's ask (SELL of
 * stocks.csv, else DEAL), a sell at or below its bid (BUY, else DEAL), a market order (no price) at once; a stop /
 * touch order W1012 only once the quote's DEAL has reached its TRIGGER, a buy's at or above it, a sell's at or below it),
 * 100103 (PERSONALID: the signed-in user's password page, CAP and html; its form posts the old and new
 * password to the HTTP stand-in's /trade/100103, which hands them to changePassword).
 * Order and account functions need a signed-in connection (EC=2 otherwise); unknown functions get
 * EC=99. Every answer repeats its fields in the body as "|>KEY=value|>".
 */
public class TradeServer extends FrameServer {
    private static final String USER = "user";

    private final DataTable accounts;
    private final DataTable accountPages;
    private final FileStore files;
    private final MarketData market;
    private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    private int nextOrder = 1;
    /** The passwords changed through the password page, by upper-case ID; sign-in takes these over accounts.csv's. */
    private final Map<String, String> changedPasswords = new java.util.concurrent.ConcurrentHashMap<String, String>();

    public TradeServer(File dataDir, FileStore files, MarketData market) {
        super("trade-standin");
        this.accounts = new DataTable(new File(dataDir, "accounts.csv"));
        this.accountPages = new DataTable(new File(dataDir, "account_pages.csv"));
        this.files = files;
        this.market = market;
    }

    @Override
    protected Reply handle(Client client, String channel, Map<String, String> f) {
        String fun = f.get("FUN") == null ? "" : f.get("FUN");
        switch (fun) {
            case "FILE":
                try {
                    return new Reply(fun, 0, 0, "").put("NAME", f.get("NAME"))
                            .body(files.answer(f.get("PATH"), f.get("NAME"), f.get("VER"), f.get("EXT")));
                } catch (IOException e) {
                    return new Reply(fun, 0, 97, "file unreadable: " + e.getMessage());
                }
            case "LOGIN":
                return login(client, f);
            case "LOGOUT":
                client.attributes.remove(USER);
                return withBody(new Reply(fun, 0, 0, ""));
            case "ORDER":
            case "S2001":
            case "F2001":
            case "E2001":
            case "W1011":
            case "W1012":
                return order(client, fun, f);
            case "W1001":
            case "W1601":
                // the stock (W1001) and sub-brokerage (W1601) order pages' orders carry SIDE;
                // without it the function is the account page of account_pages.csv (the order query)
                if (f.get("SIDE") != null && f.get("CODE") != null) {
                    return order(client, fun, f);
                }
                Map<String, String> orderQuery = accountPage(fun);
                return orderQuery != null ? accountPageAnswer(client, fun, orderQuery, f)
                        : withBody(new Reply(fun, 0, 99, "function not supported: " + fun));
            case "100103":
                return passwordPage(client, f);
            case "ORDERS":
                return listOrders(client, f);
            case "CANCEL":
                return cancel(client, f);
            default:
                Map<String, String> page = accountPage(fun);
                if (page != null) {
                    return accountPageAnswer(client, fun, page, f);
                }
                return withBody(new Reply(fun, 0, 99, "function not supported: " + fun));
        }
    }

    private Map<String, String> account(String id) {
        try {
            accounts.reloadIfChanged();
        } catch (IOException e) {
            throw new IllegalStateException("accounts unreadable", e);
        }
        for (Map<String, String> row : accounts.rows()) {
            if (id != null && id.equalsIgnoreCase(row.get("ID"))) {
                return row;
            }
        }
        return null;
    }

    private Reply login(Client client, Map<String, String> f) {
        String id = f.get("ID") != null ? f.get("ID") : f.get("PERSONALID");
        String password = f.get("PASSWORD") != null ? f.get("PASSWORD") : f.get("PWD");
        Map<String, String> acc = account(id);
        if (acc == null || password == null || !password.equals(passwordOf(acc))) {
            return withBody(new Reply("LOGIN", 0, 1, "帳號或密碼錯誤"));
        }
        StringBuilder list = new StringBuilder();
        for (Map<String, String> row : accounts.rows()) {
            if (row.get("ID").equalsIgnoreCase(acc.get("ID"))) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(row.get("BROKER")).append('-').append(row.get("BRANCH")).append('-').append(row.get("ACCOUNT"));
                if (row.get("MARKET") != null && !row.get("MARKET").isEmpty()) {
                    list.append('-').append(row.get("MARKET"));
                }
            }
        }
        client.attributes.put(USER, acc.get("ID"));
        String token = Integer.toHexString((acc.get("ID") + System.nanoTime()).hashCode());
        return withBody(new Reply("LOGIN", 0, 0, "").put("ID", acc.get("ID")).put("NAME", acc.get("NAME"))
                .put("TYPE", acc.get("TYPE")).put("ACCOUNTS", list.toString()).put("TOKEN", token)
                .put("ACCMENU", accountMenu()));
    }

    /**
     * 100103 (PERSONALID): the password page of the signed-in user, whose id it must name: CAP its
     * title, the body its html (the user's name and accounts of accounts.csv, the password fields).
     */
    private Reply passwordPage(Client client, Map<String, String> f) {
        String fun = "100103";
        String user = (String) client.attributes.get(USER);
        if (user == null) {
            return withBody(new Reply(fun, 0, 2, "請先登入"));
        }
        if (!user.equalsIgnoreCase(f.get("PERSONALID"))) {
            return withBody(new Reply(fun, 0, 1, "身分證字號與登入帳號不符"));
        }
        StringBuilder html = new StringBuilder("<p>").append(account(user).get("NAME")).append(" ").append(user).append("</p><table>");
        for (Map<String, String> row : accounts.rows()) {
            if (row.get("ID").equalsIgnoreCase(user)) {
                html.append("<tr><td>").append(row.get("BROKER")).append('-').append(row.get("BRANCH")).append('-')
                        .append(row.get("ACCOUNT")).append("</td></tr>");
            }
        }
        html.append("</table><form method='post' action='http://127.0.0.1:").append(System.getProperty("drateto.http.port"))
                .append("/trade/100103'><input type='hidden' name='PERSONALID' value='").append(account(user).get("ID"))
                .append("'/><p>舊密碼 <input name='OLDPWD' type='password'/></p><p>新密碼 <input name='NEWPWD' type='password'/></p>")
                .append("<p><input type='submit' value='確定'/></p></form>");
        return new Reply(fun, 0, 0, "").put("CAP", "變更密碼").body(html.toString());
    }

    /** The user's password: the one changed last, else accounts.csv's (the HTTP stand-in's and forum's sign-ins take it too). */
    String passwordOf(Map<String, String> acc) {
        String changed = changedPasswords.get(acc.get("ID").toUpperCase(Locale.US));
        return changed != null ? changed : acc.get("PASSWORD");
    }

    /**
     * The password page's form (PERSONALID, OLDPWD, NEWPWD): the new password is kept when the old one is
     * the user's and the new one is not empty (true); otherwise nothing changes (false, refused).
     */
    public boolean changePassword(Map<String, String> form) {
        Map<String, String> acc = account(form.get("PERSONALID"));
        String old = form.get("OLDPWD");
        String next = form.get("NEWPWD");
        if (acc == null || old == null || !old.equals(passwordOf(acc)) || next == null || next.isEmpty()) {
            return false;
        }
        changedPasswords.put(acc.get("ID").toUpperCase(Locale.US), next);
        return true;
    }

    private Reply order(Client client, String fun, Map<String, String> f) {
        String user = (String) client.attributes.get(USER);
        if (user == null) {
            return withBody(new Reply(fun, 0, 2, "請先登入"));
        }
        Map<String, String> order = new LinkedHashMap<String, String>();
        synchronized (orders) {
            String no = f.get("ORDERNO");
            if (no == null || no.isEmpty()) {
                no = String.format(Locale.US, "A%05d", nextOrder++);
            }
            order.put("ORDERNO", no);
            order.put("USER", user);
            order.put("FUN", fun);
            order.put("ACCOUNT", f.get("ACCOUNT") != null ? f.get("ACCOUNT") : f.get("AC"));
            order.put("CODE", f.get("CODE") != null ? f.get("CODE") : f.get("STOCKID"));
            order.put("SIDE", f.get("SIDE"));
            order.put("PRICE", f.get("PRICE"));
            order.put("QTY", f.get("QTY"));
            order.put("RAWDATA", f.get("RAWDATA"));
            // and every other field it was sent (TIF, OTRADE, PRICETYPE, the second leg's SIDE2 / MONTH2, ...)
            for (Map.Entry<String, String> e : f.entrySet()) {
                order.putIfAbsent(e.getKey(), e.getValue());
            }
            order.put("STATUS", "OK");
            order.put("TIME", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            orders.add(order);
        }
        return withBody(new Reply(fun, 0, 0, "委託成功").put("ORDERNO", order.get("ORDERNO")));
    }

    private Reply listOrders(Client client, Map<String, String> f) {
        String user = (String) client.attributes.get(USER);
        if (user == null) {
            return withBody(new Reply("ORDERS", 0, 2, "請先登入"));
        }
        String account = f.get("ACCOUNT");
        StringBuilder sb = new StringBuilder();
        int n = 0;
        synchronized (orders) {
            for (Map<String, String> o : orders) {
                if (!user.equals(o.get("USER")) || (account != null && !account.isEmpty() && !account.equals(o.get("ACCOUNT")))) {
                    continue;
                }
                n++;
                for (Map.Entry<String, String> e : o.entrySet()) {
                    sb.append("|>").append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
                }
                sb.append("|>\r\n");
            }
        }
        return new Reply("ORDERS", 0, 0, "").put("COUNT", String.valueOf(n)).body(sb.toString());
    }

    private Reply cancel(Client client, Map<String, String> f) {
        String user = (String) client.attributes.get(USER);
        if (user == null) {
            return withBody(new Reply("CANCEL", 0, 2, "請先登入"));
        }
        synchronized (orders) {
            for (Map<String, String> o : orders) {
                if (user.equals(o.get("USER")) && o.get("ORDERNO").equals(f.get("ORDERNO"))) {
                    o.put("STATUS", "CANCELLED");
                    return withBody(new Reply("CANCEL", 0, 0, "刪單成功").put("ORDERNO", o.get("ORDERNO")));
                }
            }
        }
        return withBody(new Reply("CANCEL", 0, 3, "查無委託 " + f.get("ORDERNO")));
    }

    /** The account menu of account_pages.csv: "LIST,TITLE,FUNCTION,URL" entries joined by ';'. */
    private String accountMenu() {
        StringBuilder sb = new StringBuilder();
        try {
            accountPages.reloadIfChanged();
        } catch (IOException e) {
            throw new IllegalStateException("account pages unreadable", e);
        }
        for (Map<String, String> row : accountPages.rows()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(row.get("LIST")).append(',').append(row.get("TITLE")).append(',')
                    .append(row.get("FUNCTION")).append(',').append(row.get("URL"));
        }
        return sb.toString();
    }

    /** The row of account_pages.csv whose FUNCTION (without '@') is fun, null when none is. */
    private Map<String, String> accountPage(String fun) {
        try {
            accountPages.reloadIfChanged();
        } catch (IOException e) {
            throw new IllegalStateException("account pages unreadable", e);
        }
        for (Map<String, String> row : accountPages.rows()) {
            if (fun.equals(row.get("FUNCTION").replace("@", ""))) {
                return row;
            }
        }
        return null;
    }

    /**
     * An account function's page for the signed-in user: CAP its title, the body its html (the
     * user's orders of ACCOUNT, the user's accounts, or the row's text).
     */
    private Reply accountPageAnswer(Client client, String fun, Map<String, String> page, Map<String, String> f) {
        String user = (String) client.attributes.get(USER);
        if (user == null) {
            return withBody(new Reply(fun, 0, 2, "請先登入"));
        }
        String account = f.get("ACCOUNT");
        StringBuilder html = new StringBuilder("<table>");
        boolean deals = "DEALS".equals(page.get("PAGE"));
        if ("ORDERS".equals(page.get("PAGE")) || deals) {
            html.append("<tr><th>委託書號</th><th>商品</th><th>買賣</th><th>價格</th><th>數量</th><th>狀態</th></tr>");
            int n = 0;
            synchronized (orders) {
                for (Map<String, String> o : orders) {
                    if (!user.equals(o.get("USER")) || (account != null && !account.isEmpty() && !account.equals(o.get("ACCOUNT")))
                            || (deals && !dealt(o))) {
                        continue;
                    }
                    n++;
                    html.append("<tr><td>").append(o.get("ORDERNO")).append("</td><td>").append(o.get("CODE"))
                            .append("</td><td>").append("S".equals(o.get("SIDE")) ? "賣出" : "買進")
                            .append("</td><td>").append(o.get("PRICE")).append("</td><td>").append(o.get("QTY"))
                            .append("</td><td>").append(o.get("STATUS")).append("</td></tr>");
                }
            }
            if (n == 0) {
                html.append("<tr><td colspan=\"6\">").append(deals ? "查無成交" : "查無委託").append("</td></tr>");
            }
        } else if ("ACCOUNTS".equals(page.get("PAGE"))) {
            html.append("<tr><th>券商</th><th>分公司</th><th>帳號</th><th>姓名</th></tr>");
            for (Map<String, String> row : accounts.rows()) {
                if (row.get("ID").equalsIgnoreCase(user)) {
                    html.append("<tr><td>").append(row.get("BROKER")).append("</td><td>").append(row.get("BRANCH"))
                            .append("</td><td>").append(row.get("ACCOUNT")).append("</td><td>").append(row.get("NAME"))
                            .append("</td></tr>");
                }
            }
        } else {
            html.append("<tr><td>").append(page.get("PAGE")).append("</td></tr>");
        }
        html.append("</table>");
        return new Reply(fun, 0, 0, "").put("CAP", page.get("TITLE")).body(html.toString());
    }

    /** Whether an order (not cancelled) dealt: its price meets its code's quote, a stop order's trigger reached (see the class). */
    private boolean dealt(Map<String, String> o) {
        Map<String, String> quote = market.stock(o.get("CODE"));
        if (quote == null) {
            // a futures order names its product and month (MXF, 202612; a spread its second month too):
            // its contract's quote is MXFL6 (MXFL6/A7)
            String month2 = contractMonth(o.get("MONTH2"));
            quote = market.stock(o.get("CODE") + contractMonth(o.get("MONTH")) + (month2.isEmpty() ? "" : "/" + month2));
        }
        if (quote == null || "CANCELLED".equals(o.get("STATUS"))) {
            return false;
        }
        boolean sell = "S".equals(o.get("SIDE"));
        // a stop / touch order (W1012) goes out once the deal reaches its trigger: a buy's at or above it, a sell's at or below it
        java.math.BigDecimal trigger = MarketData.number(o.get("TRIGGER"));
        java.math.BigDecimal deal = MarketData.number(quote.get("DEAL"));
        if ("W1012".equals(o.get("FUN")) && trigger != null && (deal == null || (sell ? deal.compareTo(trigger) > 0 : deal.compareTo(trigger) < 0))) {
            return false;
        }
        java.math.BigDecimal price = MarketData.number(o.get("PRICE"));
        java.math.BigDecimal meet = MarketData.number(quote.get(sell ? "BUY" : "SELL"));
        if (meet == null) {
            meet = MarketData.number(quote.get("DEAL"));
        }
        if (price == null) {
            return meet != null;
        }
        return meet != null && (sell ? price.compareTo(meet) <= 0 : price.compareTo(meet) >= 0);
    }

    /** A futures month (yyyyMM) as its contract's quote names it after the product: month letter A-L, year digit (202612: L6); "" for none. */
    private static String contractMonth(String month) {
        return month == null || month.length() != 6 ? "" : (char) ('A' + Integer.parseInt(month.substring(4)) - 1) + month.substring(3, 4);
    }

    /** The orders taken so far (for tests). */
    public List<Map<String, String>> getOrders() {
        synchronized (orders) {
            return new ArrayList<Map<String, String>>(orders);
        }
    }

    private static Reply withBody(Reply r) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : r.header.entrySet()) {
            sb.append("|>").append(e.getKey()).append('=').append(e.getValue());
        }
        return r.body(sb.append("|>").toString());
    }
}
