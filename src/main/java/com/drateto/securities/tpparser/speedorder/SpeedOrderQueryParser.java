package com.drateto.securities.tpparser.speedorder;

import android.content.Context;

import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.TelegramParser;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the speed order account query parsers: the answer's body holds one row a line,
 * "|>KEY=value|>..."; each row becomes an item of the answer's WTMsgParserItem
 * (TPTelegramData.wTmsgParserItem). The answer's EC / MSG are its error code and message.
 */
public abstract class SpeedOrderQueryParser extends TelegramParser {

    @Override
    protected void parseBody(Context context, TPTelegramData data, Hashtable<String, Object> params, byte[] body) {
        super.parseBody(context, data, params, body);
        WTMsgParserItem result = new WTMsgParserItem();
        result.errorCode = String.valueOf(data.peterCode);
        result.errorMessage = data.message;
        for (String line : new String(body, StandardCharsets.UTF_8).split("\r?\n")) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String pair : line.split("\\|>")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    row.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            if (row.containsKey("CODE")) {
                result.addItem(createItem(row));
            }
        }
        data.wTmsgParserItem = result;
        data.tp = result;
    }

    /** The item of one row. */
    protected abstract Object createItem(Map<String, String> row);

    protected static String field(Map<String, String> row, String key) {
        String value = row.get(key);
        return value == null ? "" : value;
    }
}
