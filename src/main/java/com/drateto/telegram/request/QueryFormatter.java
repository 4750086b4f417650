package com.drateto.telegram.request;

/** Builds the quote query of a comma-separated code list, limited to fields (null for all). */
public final class QueryFormatter {

    private static final QueryFormatter INSTANCE = new QueryFormatter();

    private QueryFormatter() {
    }

    public static QueryFormatter getInstance() {
        return INSTANCE;
    }

    public String build(String codes, String fields) {
        String list = codes;
        while (list != null && list.endsWith(",")) {
            list = list.substring(0, list.length() - 1);
        }
        return RequestBuilder.getInstance().buildQuery(list, fields);
    }
}
