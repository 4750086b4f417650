package com.drateto.telegram.request;

/**
 * History requests of the smart service: day 0 is today, 1 the trading day before, and so on.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    /** The codes that stopped meeting the conditions on that day. */
    public static String buildDeletedQuery(int day, int[] ids, int page, int size) {
        return SmartRequestBuilder.buildHistoryRequest(day, ids, 'D', page, size);
    }

    /** The codes that met the conditions on that day. */
    public static String buildMatchQuery(int day, int[] ids, int page, int size) {
        return SmartRequestBuilder.buildHistoryRequest(day, ids, 'M', page, size);
    }

    /** One condition's codes on that day; kind 'D' for those that left it. */
    public static String buildPageQuery(int day, int id, char kind, int page, int size) {
        return SmartRequestBuilder.buildHistoryRequest(day, new int[]{id}, kind, page, size);
    }
}
