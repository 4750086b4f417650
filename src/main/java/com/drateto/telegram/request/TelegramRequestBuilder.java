package com.drateto.telegram.request;

/**
 * The company-data requests that take a kind (the brokers' SpNewDealer: "1" net buyers, "2" net
 * sellers), under the name the brokerage page uses; the telegrams are RequestBuilder's.
 */
public class TelegramRequestBuilder {

    private static TelegramRequestBuilder instance;

    public static synchronized TelegramRequestBuilder getInstance() {
        if (instance == null) {
            instance = new TelegramRequestBuilder();
        }
        return instance;
    }

    /** fun of the stock code of one kind, on the quote channel. */
    public String buildRequest(String fun, String code, String kind) {
        return RequestBuilder.getInstance().getFinanceQuery(fun, code, kind);
    }

    /** fun of the stock code of one kind, for server "S" (cached tables). */
    public String buildSubscribeRequest(String fun, String code, String kind) {
        return RequestBuilder.getInstance().getFinanceCommand(fun, code, kind);
    }
}
