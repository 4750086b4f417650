// Stand-in for the personal message service of the quote server (test scope, JDK only).
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The personal messages of messages.csv (ACCOUNT, CATEGORY, SN, DATE, TITLE, WARNING, CONTENT; an
 * ACCOUNT of "*" is everyone's). MSGLIST (ACCOUNT, CATEGORY, OFFSET: 0 for the first page, or the
 * page last shown, SIZE) answers in the body "page,size,pages,total" and one line per message
 * "CATEGORY@@SN@@DATE@@TITLE@@read@@read@@WARNING" (read "1" once read, "0" before), newest first;
 * MSGREAD (DEVICE, CATEGORY) marks the category's messages read, MSGDELETE (DEVICE, CATEGORY or
 * SN, a comma list) removes them, both for that device only. NOTICE (CATEGORY, SN) and
 * NOTICEDETAIL (SN) answer the message's CONTENT (the latter after a "RESULT=000" line) and mark
 * it read; an unknown serial gets EC=1.
 */
public final class MessageService implements FrameServer.Handler {

    private final DataTable table;
    private final Set<String> read = new HashSet<String>();
    private final Set<String> deleted = new HashSet<String>();

    public MessageService(File dataDir) {
        this.table = new DataTable(new File(dataDir, "messages.csv"));
    }

    @Override
    public synchronized FrameServer.Reply handle(FrameServer.Client client, String channel, Map<String, String> f) {
        String fun = f.get("FUN") == null ? "" : f.get("FUN");
        try {
            table.reloadIfChanged();
        } catch (IOException e) {
            return new FrameServer.Reply(fun, 0, 97, "data unreadable: " + e.getMessage());
        }
        String device = f.get("DEVICE") == null ? "" : f.get("DEVICE");
        List<Map<String, String>> rows = messages(f.get("ACCOUNT"), f.get("CATEGORY"), device);
        switch (fun) {
            case "MSGLIST":
                return list(fun, rows, device, toInt(f.get("OFFSET"), 0), Math.max(1, toInt(f.get("SIZE"), 50)));
            case "MSGREAD":
                for (Map<String, String> r : rows) {
                    read.add(device + "|" + r.get("SN"));
                }
                return new FrameServer.Reply(fun, 0, 0, "").body(String.valueOf(rows.size()));
            case "MSGDELETE": {
                Set<String> serials = new HashSet<String>();
                if (f.get("SN") != null && !f.get("SN").isEmpty()) {
                    for (String sn : f.get("SN").split("[,;]")) {
                        serials.add(sn.trim());
                    }
                    rows = messages(null, null, device);
                }
                int n = 0;
                for (Map<String, String> r : rows) {
                    if (serials.isEmpty() || serials.contains(r.get("SN"))) {
                        deleted.add(device + "|" + r.get("SN"));
                        n++;
                    }
                }
                return new FrameServer.Reply(fun, 0, 0, "").body(String.valueOf(n));
            }
            case "NOTICE":
            case "NOTICEDETAIL": {
                Map<String, String> msg = null;
                for (Map<String, String> r : table.rows()) {
                    if (r.get("SN") != null && r.get("SN").equals(f.get("SN"))) {
                        msg = r;
                    }
                }
                if (msg == null) {
                    return new FrameServer.Reply(fun, 0, 1, "查無此訊息");
                }
                read.add(device + "|" + msg.get("SN"));
                String html = "<html><body><h3>" + msg.get("TITLE") + "</h3><p>" + msg.get("CONTENT") + "</p></body></html>";
                return new FrameServer.Reply(fun, 0, 0, "").body(fun.equals("NOTICE") ? html : "RESULT=000\r\n" + html);
            }
            default:
                return new FrameServer.Reply(fun, 0, 99, "function not supported: " + fun);
        }
    }

    private List<Map<String, String>> messages(String account, String category, String device) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : table.rows()) {
            boolean forAccount = account == null || account.isEmpty() || "*".equals(r.get("ACCOUNT"))
                    || account.equalsIgnoreCase(r.get("ACCOUNT"));
            boolean inCategory = category == null || category.isEmpty() || category.equals(r.get("CATEGORY"));
            if (forAccount && inCategory && !deleted.contains(device + "|" + r.get("SN"))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> String.valueOf(b.get("DATE")).compareTo(String.valueOf(a.get("DATE"))));
        return list;
    }

    private FrameServer.Reply list(String fun, List<Map<String, String>> rows, String device, int offset, int size) {
        int pages = Math.max(1, (rows.size() + size - 1) / size);
        // OFFSET is the page shown last: 0 asks for page 1, n for page n + 1.
        int page = Math.min(offset + 1, pages);
        StringBuilder sb = new StringBuilder();
        sb.append(page).append(',').append(size).append(',').append(pages).append(',').append(rows.size()).append("\r\n");
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            Map<String, String> r = rows.get(i);
            String isRead = read.contains(device + "|" + r.get("SN")) ? "1" : "0";
            sb.append(r.get("CATEGORY")).append("@@").append(r.get("SN")).append("@@").append(r.get("DATE"))
                    .append("@@").append(r.get("TITLE")).append("@@").append(isRead).append("@@").append(isRead)
                    .append("@@").append(r.get("WARNING") == null ? "" : r.get("WARNING")).append("\r\n");
        }
        return new FrameServer.Reply(fun, 0, 0, "").body(sb.toString());
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
