/*
 * Turns each SMART answer into its result object through shared helpers. text decodes the bytes as
 * UTF-8, header reads the '#' pairs from the first line only, lines turns every other non-blank
 * line into a pair map, and floats reads a VALUES list. The page answers, with their other names
 * and the history and group forms, all go through page. Detail answers also build each code's
 * quote through ParserTelegram. Missing numbers fall back to defaults rather than failing the
 * parse.
 */
package com.drateto.telegram.parser;

import com.drateto.variable.object.FaceResponse;
import com.drateto.variable.object.FeatureGroupResult;
import com.drateto.variable.object.PageQueryResult;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartCountResult;
import com.drateto.variable.object.SmartDetailResult;
import com.drateto.variable.object.SmartPageResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the smart stock picking service's answers (function SMART): a header line
 * "#RESULT=000;KEY=value;..." and one "KEY=value;..." line per item, as ParserTelegram reads
 * quote answers. A body that is null or not such text gives an empty result, never null.
 */
public final class TelegramParser {

    private TelegramParser() {
    }

    /**
     * Null data becomes an empty text, which gives empty results below.
     */
    static String text(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    static Map<String, String> header(String text) {
        // Only the first line can be the header; when it does not start with '#', no header pairs
        // are taken from the body.
        String first = text.split("\r?\n", 2)[0];
        return ParserTelegram.parsePairs(first.startsWith("#") ? first.substring(1) : "");
    }

    static List<Map<String, String>> lines(String text) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String line : text.split("\r?\n")) {
            // Header lines anywhere and blank lines are skipped, so each map is one item line.
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                rows.add(ParserTelegram.parsePairs(line));
            }
        }
        return rows;
    }

    /**
     * Null or non-numeric text gives def.
     */
    static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static float[] floats(String s) {
        if (s == null || s.length() == 0) {
            return new float[0];
        }
        // The -1 limit keeps trailing empty fields so each value stays at its condition's
        // position: "1.5,,2," gives 1.5, NaN, 2, NaN.
        String[] parts = s.split(",", -1);
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                // Blank or unreadable parts become NaN instead of 0, keeping a missing figure
                // apart from a real zero.
                values[i] = parts[i].trim().length() == 0 ? Float.NaN : Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                values[i] = Float.NaN;
            }
        }
        return values;
    }

    /** FACES: the conditions in their groups, each with its match count. */
    public static FeatureGroupResult parseFeatureGroups(byte[] data) {
        FeatureGroupResult result = new FeatureGroupResult();
        result.groups = new ArrayList<FeatureGroupResult.FeatureGroup>();
        for (Map<String, String> row : lines(text(data))) {
            int g = toInt(row.get("GROUP"), 0);
            // Groups are filled in up to index GROUP: a first row with GROUP=2 creates groups 0, 1
            // and 2, the first two empty.
            while (result.groups.size() <= g) {
                result.groups.add(new FeatureGroupResult.FeatureGroup());
            }
            FeatureGroupResult.FeatureGroup group = result.groups.get(g);
            // Each row of a group overwrites its subtype, so the last row's SUB stands; rows
            // without ID only set the subtype.
            group.subType = row.get("SUB");
            if (row.get("ID") != null) {
                FeatureGroupResult.FeatureItem item = new FeatureGroupResult.FeatureItem();
                item.id = toInt(row.get("ID"), 0);
                item.count = toInt(row.get("COUNT"), 0);
                group.items.add(item);
            }
        }
        return result;
    }

    /** COUNT: one count per group asked for, in the same order. */
    public static SmartCountResult parseSmartCount(byte[] data) {
        SmartCountResult result = new SmartCountResult();
        List<Map<String, String>> rows = lines(text(data));
        // One slot per item line, in order; a line without COUNT gives 0.
        result.counts = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            result.counts[i] = toInt(rows.get(i).get("COUNT"), 0);
        }
        return result;
    }

    /** MATCH: the chosen conditions with their groups, and how many stocks meet them all. */
    public static FaceResponse parse(byte[] data) {
        String text = text(data);
        FaceResponse result = new FaceResponse();
        // The number of stocks meeting every condition comes from the header, not from the number
        // of lines.
        result.count = toInt(header(text).get("COUNT"), 0);
        result.items = new ArrayList<FaceResponse.Item>();
        for (Map<String, String> row : lines(text)) {
            FaceResponse.Item item = new FaceResponse.Item();
            // Every line makes an item, with a missing ID or GROUP read as 0.
            item.faceId = toInt(row.get("ID"), 0);
            item.groupId = toInt(row.get("GROUP"), 0);
            result.items.add(item);
        }
        return result;
    }

    /** PAGE: one page of codes; deleted marks them as having left the conditions. */
    static SmartPageResult page(byte[] data, boolean deleted) {
        String text = text(data);
        Map<String, String> head = header(text);
        // A header KIND=D marks the page as deleted codes even when the caller asked for a normal
        // page.
        deleted = deleted || "D".equals(head.get("KIND"));
        SmartPageResult result = new SmartPageResult();
        // Without PAGES, one page is assumed.
        result.pageCount = toInt(head.get("PAGES"), 1);
        result.totalPage = result.pageCount;
        int total = toInt(head.get("TOTAL"), 0);
        // TOTAL counts the deleted codes on a deleted page and the matching ones otherwise: KIND=D
        // with TOTAL=7 gives matchCount 0 and deleteCount 7, while a normal page reads deleteCount
        // from DELETED.
        result.matchCount = deleted ? 0 : total;
        result.deleteCount = deleted ? total : toInt(head.get("DELETED"), 0);
        result.date = head.get("DATE");
        result.time = head.get("TIME");
        result.stockIds = new ArrayList<String>();
        result.items = new ArrayList<SmartPageResult.Item>();
        result.entries = new ArrayList<SmartPageResult.Entry>();
        result.dates = new ArrayList<String>();
        // dates holds only the header's DATE, or nothing.
        if (result.date != null) {
            result.dates.add(result.date);
        }
        for (Map<String, String> row : lines(text)) {
            String code = row.get("CODE");
            // Lines without CODE are skipped and leave no item or entry.
            if (code == null) {
                continue;
            }
            result.stockIds.add(code);
            SmartPageResult.Item item = new SmartPageResult.Item();
            item.stockId = code;
            item.status = deleted ? 'D' : ' ';
            // The item and its entry share one values array, so changing one changes the other.
            item.values = floats(row.get("VALUES"));
            result.items.add(item);
            SmartPageResult.Entry entry = new SmartPageResult.Entry();
            entry.code = code;
            entry.status = item.status;
            entry.values = item.values;
            result.entries.add(entry);
        }
        // The deleted code arrays are filled only on deleted pages, and deletedCodes is the same
        // array as deleteIds.
        if (deleted) {
            result.deleteIds = result.stockIds.toArray(new String[0]);
            result.deletedCodes = result.deleteIds;
        }
        result.title = head.get("TITLE");
        return result;
    }

    /**
     * Page answers: codes are marked deleted only when the header says KIND=D.
     */
    public static SmartPageResult parseSmartPage(byte[] data) {
        return page(data, false);
    }

    public static SmartPageResult parseSmartMatch(byte[] data) {
        return page(data, false);
    }

    /**
     * Delete answers: every code is marked 'D' and TOTAL goes to deleteCount.
     */
    public static SmartPageResult parseSmartDelete(byte[] data) {
        return page(data, true);
    }

    public static SmartPageResult parseMatchResult(byte[] data) {
        return page(data, false);
    }

    public static SmartPageResult parseDeletedResult(byte[] data) {
        return page(data, true);
    }

    /** A history page: codes, their status and figures, and the dates held. */
    public static PageQueryResult parsePageResult(byte[] data) {
        // Parsed as a normal page, so a KIND=D header still marks the entries deleted; the dates
        // list and each value array are the page's own.
        SmartPageResult page = page(data, false);
        PageQueryResult result = new PageQueryResult();
        result.totalPage = page.totalPage;
        result.matchCount = page.matchCount;
        result.deleteCount = page.deleteCount;
        result.dates = page.dates;
        result.entries = new ArrayList<PageQueryResult.Entry>();
        for (SmartPageResult.Entry e : page.entries) {
            PageQueryResult.Entry entry = new PageQueryResult.Entry();
            entry.code = e.code;
            entry.status = e.status;
            entry.values = e.values;
            result.entries.add(entry);
        }
        return result;
    }

    /** DETAIL: one page of codes with their quotes and each condition's figure. */
    public static SmartDetailResult parseSmartDetail(byte[] data) {
        String text = text(data);
        Map<String, String> head = header(text);
        SmartDetailResult result = new SmartDetailResult();
        result.pageCount = toInt(head.get("PAGES"), 1);
        result.totalPage = result.pageCount;
        // Unlike page, a KIND=D answer keeps TOTAL in matchCount and also copies it to
        // deleteCount.
        result.matchCount = toInt(head.get("TOTAL"), 0);
        result.deleteCount = "D".equals(head.get("KIND")) ? result.matchCount : toInt(head.get("DELETED"), 0);
        result.date = head.get("DATE");
        result.time = head.get("TIME");
        result.items = new ArrayList<SmartDetailResult.Item>();
        for (Map<String, String> row : lines(text)) {
            if (row.get("CODE") == null) {
                continue;
            }
            SmartDetailResult.Item item = new SmartDetailResult.Item();
            item.stockId = row.get("CODE");
            item.values = floats(row.get("VALUES"));
            item.status = "D".equals(head.get("KIND")) ? 'D' : ' ';
            // The same line's pairs also build the code's quote, so quote fields sit beside CODE
            // and VALUES on each line.
            STKItem quote = ParserTelegram.toItem(row, true);
            item.quote = quote;
            result.items.add(item);
        }
        return result;
    }

    public static SmartDetailResult parseSmartStrategy(byte[] data) {
        return parseSmartDetail(data);
    }

    /** A smart group's page (as parseSmartPage): its codes in order and its page count. */
    public static com.drateto.variable.object.SmartGroupResult parseSmartGroup(byte[] data) {
        // Codes come in line order, and the page count is 1 when PAGES is missing.
        SmartPageResult page = parseSmartPage(data);
        com.drateto.variable.object.SmartGroupResult result = new com.drateto.variable.object.SmartGroupResult();
        if (page.stockIds != null) {
            result.codes = page.stockIds.toArray(new String[0]);
        }
        result.pageCount = page.totalPage;
        return result;
    }
}
