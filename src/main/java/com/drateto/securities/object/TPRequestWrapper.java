package com.drateto.securities.object;

/**
 * A trade query ready for the TP server (TelegramBuilder2.buildRequest under the name the overseas
 * speed order uses): the query with the user's id, branch and account, and the list flag.
 */
public final class TPRequestWrapper {

    private TPRequestWrapper() {
    }

    public static String buildRequestString(String userId, String branch, String account, String list, String body) {
        return TelegramBuilder2.buildRequest(userId, branch, account, list, body);
    }
}
