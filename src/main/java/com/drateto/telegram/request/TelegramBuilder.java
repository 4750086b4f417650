package com.drateto.telegram.request;

/**
 * The company-data requests under the name the treasury-stock page uses (getInstance().buildQuery /
 * buildSubscription); the telegrams are RequestBuilder's.
 */
public class TelegramBuilder {

    private static TelegramBuilder instance;

    public static synchronized TelegramBuilder getInstance() {
        if (instance == null) {
            instance = new TelegramBuilder();
        }
        return instance;
    }

    /** fun of the stock code, on the quote channel (RequestBuilder.buildSimulatedCommand). */
    public String buildQuery(String fun, String code) {
        return RequestBuilder.getInstance().buildSimulatedCommand(fun, code);
    }

    /** fun of the stock code, for server "S" (RequestBuilder.buildCommand). */
    public String buildSubscription(String fun, String code) {
        return RequestBuilder.getInstance().buildCommand(fun, code);
    }
}
