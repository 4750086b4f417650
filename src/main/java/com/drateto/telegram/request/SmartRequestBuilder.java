package com.drateto.telegram.request;

import java.util.List;

/**
 * Requests of the smart stock picking service (function SMART of the quote server). Condition
 * ids are joined with ',' and groups of ids with ';'.
 */
public final class SmartRequestBuilder {

    private SmartRequestBuilder() {
    }

    static String ids(int[] ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (int id : ids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    static String smart(String action, String... keyValues) {
        String[] all = new String[keyValues.length + 2];
        all[0] = "ACTION";
        all[1] = action;
        System.arraycopy(keyValues, 0, all, 2, keyValues.length);
        return RequestBuilder.getInstance().telegram("SMART", all);
    }

    /** How many stocks meet all conditions of each group. */
    public static String buildGroupCountRequest(List<int[]> groups) {
        StringBuilder sb = new StringBuilder();
        for (int[] group : groups) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(ids(group));
        }
        return smart("COUNT", "IDS", sb.toString());
    }

    /** The conditions of a type (101 featured, 102 index) with their match counts. */
    public static String buildFacesRequest(int type) {
        return smart("FACES", "TYPE", String.valueOf(type));
    }

    /** The conditions asked for, with their groups, and how many stocks meet them all. */
    public static String buildMatchRequest(int[] ids) {
        return smart("MATCH", "IDS", ids(ids));
    }

    /**
     * One page of the codes meeting all conditions; kind 'D' gives the codes that stopped meeting
     * them, 'A' those that newly do, anything else those that meet them now.
     */
    public static String buildPageRequest(int[] ids, char kind, int page, int size) {
        return smart("PAGE", "IDS", ids(ids), "KIND", kindOf(kind), "PAGE", String.valueOf(page),
                "SIZE", String.valueOf(size));
    }

    /** As buildPageRequest, each code with its quote and each condition's figure. */
    public static String buildDetailRequest(int[] ids, char kind, int page, int size) {
        return smart("DETAIL", "IDS", ids(ids), "KIND", kindOf(kind), "PAGE", String.valueOf(page),
                "SIZE", String.valueOf(size));
    }

    /** One page of a history day (0 today, 1 the day before, ...). */
    public static String buildHistoryRequest(int day, int[] ids, char kind, int page, int size) {
        return smart("PAGE", "IDS", ids(ids), "KIND", kindOf(kind), "DAY", String.valueOf(day),
                "PAGE", String.valueOf(page), "SIZE", String.valueOf(size));
    }

    static String kindOf(char kind) {
        return kind == 'D' ? "D" : kind == 'A' ? "A" : "M";
    }

    /** The matched codes of one condition, one page. */
    public static String querySmartPage(int id, int page, int size) {
        return buildPageRequest(new int[]{id}, 'M', page, size);
    }

    /** One page of the smart groups ids (see querySmartPage of one id). */
    public static String querySmartPage(int[] ids, int page, int size) {
        return buildPageRequest(ids, 'M', page, size);
    }
}
