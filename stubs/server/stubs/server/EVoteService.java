// Stand-in server support (test scope, JDK only): the TDCC shareholders' e-vote service.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the e-vote telegrams POSTed to /evote/TDCCnnn ({"HEADER":{...},"DATA":{...}}):
 * TDCC005 the detail of a meeting for an account (evote.csv, its agenda evote_matters.csv, its
 * supervisor candidates evote_candidates.csv; the votes cast so far), TDCC006 casts (VOTE_FLAG Y)
 * or revokes (N) the votes (kept in memory), TDCC008 the candidate register of the meeting.
 * A meeting / account not in evote.csv is answered RETURN_CODE 0001.
 */
final class EVoteService {
    private final DataTable meetings;
    private final DataTable matters;
    private final DataTable candidates;
    private final Map<String, String> voteTimes = new LinkedHashMap<String, String>();

    EVoteService(File dataDir) {
        meetings = new DataTable(new File(dataDir, "evote.csv"));
        matters = new DataTable(new File(dataDir, "evote_matters.csv"));
        candidates = new DataTable(new File(dataDir, "evote_candidates.csv"));
    }

    synchronized String answer(String telName, String body) throws IOException {
        meetings.reloadIfChanged();
        matters.reloadIfChanged();
        candidates.reloadIfChanged();
        String stock = value(body, "STOCK_ID");
        String date = value(body, "MEETING_DATE");
        String account = value(body, "ACCOUNT_NO");
        if (telName.equals("TDCC008")) {
            return reply(telName, "0000", "", "{\"LIST\":" + candidateArray(stock, date) + "}");
        }
        Map<String, String> meeting = null;
        for (Map<String, String> r : meetings.rows()) {
            if (r.get("STOCK_ID").equals(stock) && r.get("MEETING_DATE").equals(date)
                    && (account.isEmpty() || r.get("ACCOUNT_NO").equals(account))) {
                meeting = r;
                break;
            }
        }
        if (meeting == null) {
            return reply(telName, "0001", "查無股東會資料", "{}");
        }
        String key = stock + "|" + date + "|" + meeting.get("ACCOUNT_NO");
        if (telName.equals("TDCC006")) {
            boolean vote = "Y".equals(value(body, "VOTE_FLAG"));
            if (vote) {
                voteTimes.put(key, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
            } else {
                voteTimes.remove(key);
            }
            return reply(telName, "0000", "", "{\"MESSAGE\":" + HttpStandIn.quote(meeting.get("STOCK_NAME")
                    + (vote ? " 投票完成" : " 撤銷投票完成")) + "}");
        }
        if (telName.equals("TDCC005")) {
            String time = voteTimes.get(key);
            StringBuilder d = new StringBuilder("{");
            for (String c : new String[] {"STOCK_ID", "STOCK_NAME", "MEETING_DATE", "MEETING_PLACE", "ACCOUNT_NO",
                    "ACCOUNT_NAME", "WEIGHTED_VOTES"}) {
                d.append(HttpStandIn.quote(c)).append(':').append(HttpStandIn.quote(meeting.get(c))).append(',');
            }
            d.append("\"TITLE\":").append(HttpStandIn.quote(meeting.get("STOCK_ID") + " " + meeting.get("STOCK_NAME")
                    + " " + meeting.get("MEETING_DATE") + " 股東會")).append(',');
            d.append("\"LAST_VOTE_TIME\":").append(HttpStandIn.quote(time == null ? "" : time)).append(',');
            d.append("\"VOTE_STATE\":").append(HttpStandIn.quote(time == null ? "未投票" : "已投票")).append(',');
            d.append("\"VOTE\":{\"ITEM_NAME\":").append(HttpStandIn.quote(meeting.get("ITEM_NAME"))).append("},");
            d.append("\"MATTER\":[");
            boolean first = true;
            for (Map<String, String> m : matters.rows()) {
                if (m.get("STOCK_ID").equals(stock) && m.get("MEETING_DATE").equals(date)) {
                    d.append(first ? "" : ",").append("{\"ITEM_NO\":").append(HttpStandIn.quote(m.get("ITEM_NO")))
                            .append(",\"DESCRIBE\":").append(HttpStandIn.quote(m.get("DESCRIBE")))
                            .append(",\"VOTE_DESC\":").append(HttpStandIn.quote(time == null ? "" : "承認")).append('}');
                    first = false;
                }
            }
            d.append("],\"DIRECTOR\":null,\"SUPERVISOR\":");
            if (meeting.get("CHAIRMAN_COUNT").isEmpty()) {
                d.append("null");
            } else {
                d.append("{\"DESCRIBE\":").append(HttpStandIn.quote(meeting.get("DESCRIBE")))
                        .append(",\"ELECTION_FN_CODE\":").append(HttpStandIn.quote(meeting.get("ELECTION_FN_CODE")))
                        .append(",\"ELECTION_FN_DESC\":").append(HttpStandIn.quote(meeting.get("ELECTION_FN_DESC")))
                        .append(",\"CHAIRMAN_COUNT\":").append(HttpStandIn.quote(meeting.get("CHAIRMAN_COUNT")))
                        .append(",\"EXPERIENCE_CHT\":\"\",\"EXPERIENCE_ENG\":\"\",\"CANDIDATE\":")
                        .append(candidateArray(stock, date)).append('}');
            }
            return reply(telName, "0000", "", d.append('}').toString());
        }
        return reply(telName, "9001", "unknown telegram " + telName, "{}");
    }

    private String candidateArray(String stock, String date) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> r : candidates.rows()) {
            if (r.get("STOCK_ID").equals(stock) && r.get("MEETING_DATE").equals(date)) {
                Map<String, String> copy = new LinkedHashMap<String, String>(r);
                copy.remove("STOCK_ID");
                copy.remove("MEETING_DATE");
                sb.append(sb.length() > 1 ? "," : "").append(HttpStandIn.json(copy));
            }
        }
        return sb.append(']').toString();
    }

    private static String value(String body, String key) {
        String v = HttpStandIn.jsonString(body, key);
        return v == null ? "" : v;
    }

    private static String reply(String telName, String code, String msg, String data) {
        return "{\"HEADER\":{\"TEL_NAME\":" + HttpStandIn.quote(telName) + ",\"RETURN_CODE\":" + HttpStandIn.quote(code)
                + ",\"RETURN_MSG\":" + HttpStandIn.quote(msg) + "},\"DATA\":" + data + "}";
    }
}
