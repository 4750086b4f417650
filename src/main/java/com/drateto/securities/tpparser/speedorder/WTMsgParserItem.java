package com.drateto.securities.tpparser.speedorder;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a speed order account query (S3083 inventory, S3086 unrealized, S3087 realized
 * profit): whether it succeeded, the server's error code and message, and its rows (the parser's
 * Item type).
 */
public class WTMsgParserItem {

    public String errorCode = "";
    public String errorMessage = "";
    private final List<Object> items = new ArrayList<>();

    public boolean isSuccess() {
        return errorCode == null || errorCode.isEmpty() || "0".equals(errorCode);
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public List<?> getItems() {
        return items;
    }
}
