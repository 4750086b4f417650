package com.drateto.securities.tpparser.speedorder;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a speed order account query (stock S3083 / S3086 / S3087, futures F3083 positions,
 * F3087 equity, F3184 offsets, overseas E3083 / E3087 / E3084): whether it succeeded, the server's error code and message, and its
 * rows (the parser's Item type).
 */
public class SpeedOrderParseResult {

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

    /** How many rows the answer has. */
    public int getCount() {
        return items.size();
    }

    /** Row index, or null past the end. */
    public Object getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** getCount / getItem under the names the overseas page uses. */
    public int size() {
        return getCount();
    }

    public Object get(int index) {
        return getItem(index);
    }
}
