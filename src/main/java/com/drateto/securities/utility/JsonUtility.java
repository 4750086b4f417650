package com.drateto.securities.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Map;

/**
 * Puts a field's value into a JSONObject under the field's name: arrays (also nested ones) become
 * JSONArrays, maps become JSONObjects, everything else goes in as it is. A null value is left out.
 */
public class JsonUtility {

    public static void putValue(Object value, Class<?> type, JSONObject json, String name) throws JSONException {
        if (value == null) {
            return;
        }
        json.put(name, toJson(value, type));
    }

    private static Object toJson(Object value, Class<?> type) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (type.isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                Object item = Array.get(value, i);
                array.put(item == null ? JSONObject.NULL : toJson(item, item.getClass()));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object item = e.getValue();
                object.put(String.valueOf(e.getKey()), item == null ? JSONObject.NULL : toJson(item, item.getClass()));
            }
            return object;
        }
        return value;
    }
}
