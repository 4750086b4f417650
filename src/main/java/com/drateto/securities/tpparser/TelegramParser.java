package com.drateto.securities.tpparser;

import android.content.Context;
import android.util.Log;

import com.drateto.network.TelegramResponse;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills a TPTelegramData from the fields of a trade-server answer (TelegramResponse.params:
 * header and "|>KEY=value" body fields, the body bytes under BODY). This base fills what every
 * answer has (RC / EC / GC codes, MSG, FUN) and keeps all text fields as a map in tp; parsers of
 * single functions override parseBody.
 */
public class TelegramParser {
    private boolean silent = true;

    /** When not silent, parse failures are logged. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }

    public void fillData(Context context, TPTelegramData data, Hashtable<String, Object> params) {
        data.gatewayCode = toInt(params.get("GC"));
        data.peterCode = toInt(params.get("EC"));
        data.status = toInt(params.get("RC"));
        if (params.get("MSG") instanceof String) {
            data.message = (String) params.get("MSG");
        }
        if (params.get("FUN") instanceof String) {
            data.parse_funcID = (String) params.get("FUN");
            if (data.funcID == null || data.funcID.length() == 0) {
                data.funcID = data.parse_funcID;
            }
        }
        Object body = params.get(TelegramResponse.BODY);
        byte[] bytes = body instanceof byte[] ? (byte[]) body : new byte[0];
        data.payload = bytes;
        try {
            parseBody(context, data, params, bytes);
        } catch (RuntimeException e) {
            if (!silent) {
                Log.e("TelegramParser", "cannot parse " + data.funcID, e);
            }
            throw e;
        }
    }

    /**
     * Keeps the body as text in content and every text field in a map in tp.
     */
    protected void parseBody(Context context, TPTelegramData data, Hashtable<String, Object> params, byte[] body) {
        data.content = new String(body, StandardCharsets.UTF_8);
        data.data = body;
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof String) {
                fields.put(e.getKey(), (String) e.getValue());
            }
        }
        data.tp = fields;
    }

    protected static int toInt(Object value) {
        if (!(value instanceof String)) {
            return 0;
        }
        try {
            return Integer.parseInt(((String) value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
