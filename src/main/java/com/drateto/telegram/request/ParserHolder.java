package com.drateto.telegram.request;

/**
 * The company-data requests under the name the revenue-mix page uses (getInstance().buildQuery /
 * buildServiceQuery); the telegrams are RequestBuilder's.
 */
public class ParserHolder {

    private static ParserHolder instance;

    public static synchronized ParserHolder getInstance() {
        if (instance == null) {
            instance = new ParserHolder();
        }
        return instance;
    }

    /** fun of the stock code, on the quote channel (RequestBuilder.buildSimulatedCommand). */
    public String buildQuery(String fun, String code) {
        return RequestBuilder.getInstance().buildSimulatedCommand(fun, code);
    }

    /** fun of the stock code, for server "S" (RequestBuilder.buildCommand). */
    public String buildServiceQuery(String fun, String code) {
        return RequestBuilder.getInstance().buildCommand(fun, code);
    }
}
