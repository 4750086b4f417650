package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The smart stock picking (screener) function "SMART" of the quote stand-in, answered from
 * smart.csv and the quote data. ACTION:
 * FACES (TYPE 101 featured / 102 index): the conditions of that type with their match counts, in
 * groups (featured: one group; index: one group per SUBTYPE 101..104);
 * COUNT (IDS "1,2;3"): for each group of ids, how many stocks meet all of its conditions;
 * MATCH (IDS "1,2"): how many stocks meet all the conditions asked for, and the other conditions
 * (with their groups), which the page lists beside the chosen ones;
 * PAGE (IDS, PAGE, SIZE, KIND M matched / D deleted / A added): one page of the stock codes (the
 * head's TOTAL counts the kind's codes, DELETED the codes that left all the conditions);
 * DETAIL (IDS, PAGE, SIZE, KIND): one page of stocks with their quote and each condition's figure.
 * Body: "#RESULT=000;..." then one "KEY=value;..." line per item, as ParserTelegram reads.
 */
public final class SmartService implements FrameServer.Handler {

    private final DataTable table;
    private final MarketData market;

    public SmartService(File dataDir, MarketData market) {
        this.table = new DataTable(new File(dataDir, "smart.csv"));
        this.market = market;
    }

    @Override
    public FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        try {
            table.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply("SMART", 0, 97, "data unreadable: " + e.getMessage());
        }
        String action = f.get("ACTION") == null ? "" : f.get("ACTION");
        switch (action) {
            case "FACES":
                return faces(f.get("TYPE"));
            case "COUNT":
                return count(f.get("IDS"));
            case "MATCH":
                return match(f.get("IDS"));
            case "PAGE":
                return page(f, false);
            case "DETAIL":
                return page(f, true);
            default:
                return new FrameServer.Reply("SMART", 0, 99, "action not supported: " + action);
        }
    }

    private Map<String, Map<String, String>> rows() {
        Map<String, Map<String, String>> byId = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, String> row : table.rows()) {
            if (row.get("ID") != null && !row.get("ID").isEmpty()) {
                byId.put(row.get("ID"), row);
            }
        }
        return byId;
    }

    private static List<String> list(String value) {
        List<String> out = new ArrayList<String>();
        if (value != null) {
            for (String s : value.split("[;,]")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** Codes under the column (CODES, DELETED, ADDED) common to every id; none for no ids. */
    private List<String> common(List<String> ids, String column) {
        Map<String, Map<String, String>> byId = rows();
        Set<String> result = null;
        for (String id : ids) {
            Map<String, String> row = byId.get(id);
            Set<String> codes = new LinkedHashSet<String>(row == null ? new ArrayList<String>() : list(row.get(column)));
            if (result == null) {
                result = codes;
            } else {
                result.retainAll(codes);
            }
        }
        return result == null ? new ArrayList<String>() : new ArrayList<String>(result);
    }

    private static String head(String extra) {
        return "#RESULT=000;" + extra;
    }

    private FrameServer.Reply faces(String type) {
        Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
        if ("102".equals(type)) {
            for (String sub : new String[]{"101", "102", "103", "104"}) {
                groups.put(sub, new ArrayList<Map<String, String>>());
            }
        }
        for (Map<String, String> row : rows().values()) {
            if (!row.get("TYPE").equals(type == null ? "101" : type)) {
                continue;
            }
            String key = "102".equals(type) ? row.get("SUBTYPE") : "0";
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<Map<String, String>>());
            }
            groups.get(key).add(row);
        }
        StringBuilder sb = new StringBuilder(head("GROUPS=" + groups.size()));
        int g = 0;
        for (Map.Entry<String, List<Map<String, String>>> e : groups.entrySet()) {
            for (Map<String, String> row : e.getValue()) {
                sb.append('\n').append("GROUP=").append(g).append(";SUB=").append(e.getKey())
                        .append(";ID=").append(row.get("ID")).append(";COUNT=").append(list(row.get("CODES")).size());
            }
            if (e.getValue().isEmpty()) {
                sb.append('\n').append("GROUP=").append(g).append(";SUB=").append(e.getKey());
            }
            g++;
        }
        return new FrameServer.Reply("SMART", 0, 0, "").body(sb.toString());
    }

    private FrameServer.Reply count(String ids) {
        StringBuilder sb = new StringBuilder();
        String[] groups = ids == null ? new String[0] : ids.split(";");
        sb.append(head("COUNT=" + groups.length));
        for (String group : groups) {
            sb.append('\n').append("IDS=").append(group.replace(';', ' ')).append(";COUNT=")
                    .append(common(list(group), "CODES").size());
        }
        return new FrameServer.Reply("SMART", 0, 0, "").body(sb.toString());
    }

    private FrameServer.Reply match(String ids) {
        List<String> idList = list(ids);
        Map<String, Map<String, String>> byId = rows();
        StringBuilder sb = new StringBuilder(head("COUNT=" + common(idList, "CODES").size()));
        for (Map.Entry<String, Map<String, String>> e : byId.entrySet()) {
            Map<String, String> row = e.getValue();
            if (!idList.contains(e.getKey())) {
                String sub = row.get("SUBTYPE") == null || row.get("SUBTYPE").isEmpty() ? row.get("TYPE") : row.get("SUBTYPE");
                sb.append('\n').append("ID=").append(e.getKey()).append(";GROUP=").append(sub);
            }
        }
        return new FrameServer.Reply("SMART", 0, 0, "").body(sb.toString());
    }

    private FrameServer.Reply page(Map<String, String> f, boolean detail) {
        List<String> ids = list(f.get("IDS"));
        String kind = f.get("KIND") == null ? "M" : f.get("KIND");
        String column = "D".equals(kind) ? "DELETED" : "A".equals(kind) ? "ADDED" : "CODES";
        List<String> codes = common(ids, column);
        int size = toInt(f.get("SIZE"), 50);
        int page = toInt(f.get("PAGE"), 0);
        int pages = size > 0 ? Math.max(1, (codes.size() + size - 1) / size) : 1;
        int from = Math.min(codes.size(), page * size);
        int to = Math.min(codes.size(), from + size);
        StringBuilder sb = new StringBuilder(head("TOTAL=" + codes.size() + ";DELETED=" + common(ids, "DELETED").size()
                + ";PAGES=" + pages + ";PAGE=" + page
                + ";COUNT=" + (to - from) + ";KIND=" + kind + ";DAY=" + toInt(f.get("DAY"), 0)
                + ";DATE=" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())
                + ";TIME=" + new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date())
                + ";TITLE=" + titleOf(ids)));
        Map<String, Map<String, String>> byId = rows();
        for (String code : codes.subList(from, to)) {
            sb.append('\n');
            if (detail) {
                StringBuilder values = new StringBuilder();
                for (String id : ids) {
                    Map<String, String> row = byId.get(id);
                    String v = "";
                    if (row != null) {
                        for (String pair : list(row.get("VALUE"))) {
                            int c = pair.indexOf(':');
                            if (c > 0 && pair.substring(0, c).equals(code)) {
                                v = pair.substring(c + 1);
                            }
                        }
                    }
                    if (values.length() > 0) {
                        values.append(',');
                    }
                    values.append(v);
                }
                sb.append(market.itemLine(code)).append(";VALUES=").append(values);
            } else {
                sb.append("CODE=").append(code);
            }
        }
        return new FrameServer.Reply("SMART", 0, 0, "").body(sb.toString());
    }

    /** The names of the conditions, joined by "+". */
    private String titleOf(List<String> ids) {
        Map<String, Map<String, String>> byId = rows();
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            Map<String, String> row = byId.get(id);
            if (row != null) {
                if (sb.length() > 0) {
                    sb.append('+');
                }
                sb.append(row.get("NAME"));
            }
        }
        return sb.toString();
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
