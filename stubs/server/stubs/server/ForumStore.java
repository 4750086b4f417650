// Stand-in for the forum (Guba) service behind the HTTP stand-in (test scope, JDK only).
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum's posts and users. Posts come from data/forum.csv; posts the app sends ("add" on
 * /action/theme) are kept in memory and listed first. Users are the rows of accounts.csv (ID,
 * PASSWORD, NAME; a password changed through the trade stand-in replaces its row's) and the ones
 * registered through "add" on /action/user; a login or a register answers a token (header drateto-token) that "add" and "laud" must carry.
 */
public class ForumStore {
    static final int PAGE_SIZE = 20;

    private final DataTable posts;
    private final DataTable accounts;
    private final TradeServer trade;
    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
    private final Map<String, String[]> registered = new LinkedHashMap<String, String[]>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Integer> lauds = new HashMap<String, Integer>();
    private int nextThemeId = 20001;

    public ForumStore(File dataDir, DataTable accounts, TradeServer trade) {
        this.posts = new DataTable(new File(dataDir, "forum.csv"));
        this.accounts = accounts;
        this.trade = trade;
    }

    /** The answer to a forum action, or null when the path and action are not the forum's. */
    public synchronized Answer handle(String path, String action, String body, String token) throws IOException {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        if (p.endsWith("/action/user") && action.equals("login")) {
            String id = first(HttpStandIn.jsonString(body, "ma"), HttpStandIn.jsonString(body, "mp"));
            String pw = HttpStandIn.jsonString(body, "ma") != null ? HttpStandIn.jsonString(body, "mp")
                    : HttpStandIn.jsonString(body, "pw");
            String name = user(id, pw);
            if (name == null) {
                return new Answer(message("帳號或密碼錯誤"), null);
            }
            Map<String, String> ok = new LinkedHashMap<String, String>();
            ok.put("message", "");
            ok.put("name", name);
            return new Answer(HttpStandIn.json(ok), issue(id));
        }
        if (p.endsWith("/action/user") && action.equals("add")) {
            String id = HttpStandIn.jsonString(body, "ma");
            String pw = HttpStandIn.jsonString(body, "mp");
            String nick = HttpStandIn.jsonString(body, "nick_name");
            if (id == null || id.trim().isEmpty() || pw == null || pw.isEmpty()) {
                return new Answer(message("帳號與密碼不可空白"), null);
            }
            if (registered.containsKey(id) || accountRow(id) != null) {
                return new Answer(message("帳號已存在"), null);
            }
            registered.put(id, new String[]{pw, nick == null || nick.isEmpty() ? id : nick});
            return new Answer(message(""), issue(id));
        }
        if (p.endsWith("/action/user") && action.equals("getUserInfoByToken")) {
            String user = token == null ? null : tokens.get(token);
            if (user == null) {
                return new Answer(message("登入已失效，請重新登入"), null);
            }
            Map<String, String> row = accountRow(user);
            Map<String, String> o = new LinkedHashMap<String, String>();
            o.put("id", user);
            o.put("nickname", registered.containsKey(user) ? registered.get(user)[1] : row == null ? user : row.get("NAME"));
            o.put("photo_url", "");
            o.put("address", "");
            o.put("sex", "");
            o.put("about", "");
            o.put("creation_date", "");
            o.put("weibo", "");
            o.put("qq", "");
            o.put("birthday", "");
            o.put("mobile", "");
            return new Answer("{\"message\":\"\",\"data\":[" + HttpStandIn.json(o) + "]}", null);
        }
        if (p.endsWith("/action/theme") && action.equals("add")) {
            String user = token == null ? null : tokens.get(token);
            if (user == null) {
                return new Answer(message("登入已失效，請重新登入"), null);
            }
            String content = HttpStandIn.jsonString(body, "content");
            String title = HttpStandIn.jsonString(body, "title");
            if (content == null || content.trim().isEmpty()) {
                return new Answer(message("內容不可空白"), null);
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("GUBA_ID", bar(HttpStandIn.jsonString(body, "guba_id")));
            row.put("THEME_ID", String.valueOf(nextThemeId++));
            row.put("DATETIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            row.put("AUTHOR", displayName(user));
            row.put("TITLE", title == null ? "" : title);
            row.put("CONTENT", content);
            row.put("READ", "0");
            row.put("REPLY", "0");
            row.put("LAUD", "0");
            sent.add(0, row);
            Map<String, String> ok = new LinkedHashMap<String, String>();
            ok.put("message", "");
            ok.put("theme_id", row.get("THEME_ID"));
            return new Answer(HttpStandIn.json(ok), null);
        }
        if (p.endsWith("/action/theme") && action.equals("laud")) {
            if (token == null || !tokens.containsKey(token)) {
                return new Answer(message("登入已失效，請重新登入"), null);
            }
            String id = HttpStandIn.jsonString(body, "theme_id");
            Integer n = lauds.get(id);
            lauds.put(id, n == null ? 1 : n + 1);
            return new Answer(message(""), null);
        }
        if (p.endsWith("/action/noLogin") && action.equals("getGubaDetail")) {
            String bar = bar(HttpStandIn.jsonString(body, "guba_id"));
            int page = toInt(HttpStandIn.jsonString(body, "page"));
            List<Map<String, String>> rows = postsOf(bar);
            StringBuilder sb = new StringBuilder("{\"message\":\"\",\"title\":")
                    .append(HttpStandIn.quote(bar + "吧")).append(",\"total\":\"").append(rows.size()).append("\",\"data\":[");
            int from = Math.max(0, page) * PAGE_SIZE;
            for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) {
                Map<String, String> r = rows.get(i);
                Map<String, String> o = new LinkedHashMap<String, String>();
                o.put("theme_id", r.get("THEME_ID"));
                o.put("title", r.get("TITLE"));
                o.put("author", r.get("AUTHOR"));
                o.put("content", r.get("CONTENT"));
                o.put("post_date", date(r.get("DATETIME")));
                o.put("update_time", date(r.get("DATETIME")));
                o.put("read_count", r.get("READ"));
                o.put("reply_count", r.get("REPLY"));
                o.put("good_flag", laudCount(r) > 0 ? "1" : "0");
                sb.append(i > from ? "," : "").append(HttpStandIn.json(o));
            }
            return new Answer(sb.append("]}").toString(), null);
        }
        if (p.endsWith("/action/noLogin") && action.equals("getGuba")) {
            // Hot bars ("stock") or hot topics ("topic"): bars by post count, topics by reads.
            String type = HttpStandIn.jsonString(body, "type");
            List<Map<String, String>> all = postsOf(null);
            StringBuilder sb = new StringBuilder("{\"message\":\"\",\"data\":[");
            int n = 0;
            if ("stock".equals(type)) {
                Map<String, Integer> count = new LinkedHashMap<String, Integer>();
                for (Map<String, String> r : all) {
                    Integer c = count.get(r.get("GUBA_ID"));
                    count.put(r.get("GUBA_ID"), c == null ? 1 : c + 1);
                }
                List<Map.Entry<String, Integer>> bars = new ArrayList<Map.Entry<String, Integer>>(count.entrySet());
                bars.sort((a, b) -> b.getValue() - a.getValue());
                for (Map.Entry<String, Integer> e : bars) {
                    Map<String, String> o = new LinkedHashMap<String, String>();
                    o.put("id", e.getKey());
                    o.put("title", e.getKey() + "吧");
                    o.put("content", "");
                    o.put("hit_count", String.valueOf(e.getValue()));
                    sb.append(n++ > 0 ? "," : "").append(HttpStandIn.json(o));
                }
            } else {
                List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(all);
                sorted.sort((a, b) -> toInt(b.get("READ")) - toInt(a.get("READ")));
                for (Map<String, String> r : sorted) {
                    Map<String, String> o = new LinkedHashMap<String, String>();
                    o.put("id", r.get("THEME_ID"));
                    o.put("title", r.get("TITLE"));
                    o.put("content", r.get("CONTENT"));
                    o.put("hit_count", r.get("READ"));
                    sb.append(n++ > 0 ? "," : "").append(HttpStandIn.json(o));
                }
            }
            return new Answer(sb.append("]}").toString(), null);
        }
        return null;
    }

    /** The posts the app sent, newest first. */
    public synchronized List<Map<String, String>> sentPosts() {
        return new ArrayList<Map<String, String>>(sent);
    }

    private List<Map<String, String>> postsOf(String bar) throws IOException {
        posts.reloadIfChanged();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : sent) {
            if (bar == null || bar.equals(r.get("GUBA_ID"))) {
                rows.add(r);
            }
        }
        List<Map<String, String>> file = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : posts.rows()) {
            if (bar == null || bar.equals(bar(r.get("GUBA_ID")))) {
                file.add(r);
            }
        }
        file.sort((a, b) -> String.valueOf(b.get("DATETIME")).compareTo(String.valueOf(a.get("DATETIME"))));
        rows.addAll(file);
        return rows;
    }

    private int laudCount(Map<String, String> r) {
        Integer n = lauds.get(r.get("THEME_ID"));
        return toInt(r.get("LAUD")) + (n == null ? 0 : n);
    }

    /** A bar id without its "stock_" prefix: "stock_2330" and "2330" are one bar. */
    static String bar(String id) {
        if (id == null) {
            return "";
        }
        return id.startsWith("stock_") ? id.substring("stock_".length()) : id;
    }

    private String user(String id, String pw) throws IOException {
        if (id == null || pw == null) {
            return null;
        }
        String[] reg = registered.get(id);
        if (reg != null) {
            return reg[0].equals(pw) ? reg[1] : null;
        }
        Map<String, String> row = accountRow(id);
        return row != null && pw.equals(trade.passwordOf(row)) ? row.get("NAME") : null;
    }

    private Map<String, String> accountRow(String id) throws IOException {
        accounts.reloadIfChanged();
        for (Map<String, String> row : accounts.rows()) {
            if (row.get("ID").equalsIgnoreCase(id)) {
                return row;
            }
        }
        return null;
    }

    private String displayName(String id) throws IOException {
        String[] reg = registered.get(id);
        if (reg != null) {
            return reg[1];
        }
        Map<String, String> row = accountRow(id);
        return row != null && row.get("NAME") != null ? row.get("NAME") : id;
    }

    private String issue(String id) {
        String token = Integer.toHexString((id + System.nanoTime()).hashCode());
        tokens.put(token, id);
        return token;
    }

    private static String message(String text) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("message", text);
        return HttpStandIn.json(m);
    }

    private static String first(String a, String b) {
        return a != null ? a : b;
    }

    private static String date(String dt) {
        if (dt == null || dt.length() < 12) {
            return dt == null ? "" : dt;
        }
        return dt.substring(4, 6) + "-" + dt.substring(6, 8) + " " + dt.substring(8, 10) + ":" + dt.substring(10, 12);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON answer and the token to send in the drateto-token header (null for none). */
    public static final class Answer {
        public final String json;
        public final String token;

        Answer(String json, String token) {
            this.json = json;
            this.token = token;
        }
    }
}
