package com.drateto.telegram.parser;

import com.drateto.variable.object.STKItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Quote answers and pushes of the list pages. A full answer or push is read as ParserTelegram
 * reads it. A compressed push (its key marked "_C") carries only the fields that changed; the
 * PushParser / RdxBuffer keep the last full items and give them back with the changes applied.
 */
public final class RDXParser {

    public enum ParserType {
        QUERY, PUSH
    }

    private RDXParser() {
    }

    public static ParseResult parse(ParserType type, String text) {
        return ParserTelegram.parse(type == ParserType.PUSH ? ParserTelegram.ParserType.PUSH
                : ParserTelegram.ParserType.QUERY, text);
    }

    /** Keeps the items of the last query and applies partial pushes to them. */
    public static class PushParser {
        private final Map<String, STKItem> items = new LinkedHashMap<String, STKItem>();

        /** The full items later partial pushes refer to. */
        public void setQueryResult(ParseResult result) {
            items.clear();
            if (result != null) {
                for (STKItem item : result.items) {
                    if (item.code != null) {
                        items.put(item.code, item);
                    }
                }
            }
        }

        /**
         * A partial push for the channel (uid) and flag: each pushed item is merged into the kept
         * item of its code, and the merged items are returned (pushes for unknown codes as sent).
         */
        public ParseResult parseRecover(String uid, String flag, String text) {
            ParseResult pushed = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, text);
            ParseResult result = new ParseResult();
            for (STKItem item : pushed.items) {
                STKItem kept = item.code == null ? null : items.get(item.code);
                if (kept != null) {
                    kept.mergeFrom(item);
                    ParserTelegram.fillChange(kept);
                    result.items.add(kept.clone());
                } else {
                    result.items.add(item);
                }
            }
            result.count = result.items.size();
            result.totalCount = result.count;
            return result;
        }

        /** Same as parseRecover. */
        public ParseResult parse(String uid, String flag, String text) {
            return parseRecover(uid, flag, text);
        }

        /** Same as parseRecover, the push body still as bytes (UTF-8). */
        public ParseResult parse(String uid, String flag, byte[] data) {
            return parseRecover(uid, flag, data == null ? "" : new String(data, java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** The same keeping of full items under the name other pages use. */
    public static class RdxBuffer extends PushParser {
        public void load(ParseResult result) {
            setQueryResult(result);
        }
    }

    /** One page of a paged list answer: its paging header and its rows (fields split at "@@"). */
    public static class PageData {
        public String currentPage = "0";
        public String pageSize = "0";
        public String totalPages = "0";
        public String totalCount = "0";
        public java.util.Vector<String[]> rows = new java.util.Vector<String[]>();
    }

    /**
     * A paged list answer: CRLF-separated lines, the first "currentPage,pageSize,totalPages,
     * totalCount", then one row per line with its fields separated by "@@". Null for no text.
     */
    public static PageData parse(String text) {
        if (text == null) {
            return null;
        }
        PageData result = new PageData();
        String[] lines = text.split("\r?\n");
        String[] head = lines[0].split(",");
        if (head.length >= 4) {
            result.currentPage = head[0].trim();
            result.pageSize = head[1].trim();
            result.totalPages = head[2].trim();
            result.totalCount = head[3].trim();
        }
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].length() > 0) {
                result.rows.add(lines[i].split("@@"));
            }
        }
        return result;
    }
}
