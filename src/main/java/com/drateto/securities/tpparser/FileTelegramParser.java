package com.drateto.securities.tpparser;

import android.content.Context;

import java.util.Hashtable;

/**
 * The FILE function: the body is a header line "|>STATUS=..|>VER=..|>NAME=..|>", CR LF, then
 * the file's bytes. fileName is the NAME the server answered, data the file bytes, content the
 * version.
 */
public class FileTelegramParser extends TelegramParser {

    @Override
    protected void parseBody(Context context, TPTelegramData data, Hashtable<String, Object> params, byte[] body) {
        int split = -1;
        for (int i = 0; i + 1 < body.length; i++) {
            if (body[i] == '\r' && body[i + 1] == '\n') {
                split = i;
                break;
            }
        }
        String header = new String(body, 0, split < 0 ? body.length : split, java.nio.charset.StandardCharsets.UTF_8);
        String name = null;
        String version = "";
        for (String field : header.split("\\|>")) {
            if (field.startsWith("NAME=")) {
                name = field.substring(5);
            } else if (field.startsWith("VER=")) {
                version = field.substring(4);
            }
        }
        if (name == null && params.get("NAME") instanceof String) {
            name = (String) params.get("NAME");
        }
        byte[] file = new byte[split < 0 ? 0 : body.length - split - 2];
        if (split >= 0) {
            System.arraycopy(body, split + 2, file, 0, file.length);
        }
        data.fileName = name;
        data.data = file;
        data.content = version;
        data.tp = name;
    }
}
