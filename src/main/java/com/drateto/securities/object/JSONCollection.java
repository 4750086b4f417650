package com.drateto.securities.object;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A trade-server answer in JSON (an object or an array), as some brokers' account functions
 * send it; the detail page shows it as a table.
 */
public class JSONCollection {

    private final String text;
    private final Object value;

    public JSONCollection(String text) throws JSONException {
        this.text = text == null ? "" : text.trim();
        this.value = this.text.length() == 0 ? new JSONObject() : new JSONTokener(this.text).nextValue();
    }

    /** The rows: the array's objects, or the object itself as the only row. */
    public JSONArray getRows() {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        JSONArray rows = new JSONArray();
        rows.put(value);
        return rows;
    }

    @Override
    public String toString() {
        return text;
    }
}
