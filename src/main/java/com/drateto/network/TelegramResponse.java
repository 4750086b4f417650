package com.drateto.network;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * The answer to one telegram. The server's frame carries a header of KEY=value lines (RC: result
 * of the request on the server, EC: error of the function itself, MSG: message, FUN: function,
 * plus any function fields) and a body (the function's data, usually UTF-8 text).
 *
 * Screens read the same values under several names: the body as data, content, payload, body,
 * rawData and rawBytes; the result as resultCode, status and statusCode; the function error as
 * errorCode, subCode and detailCode; the gateway result as gatewayCode, serverCode and peterCode.
 */
public class TelegramResponse {
    /** Result code the transport uses when the server could not be reached. */
    public static final int RC_NOT_CONNECTED = -1;
    /** Result code the transport uses when the connection dropped before the answer arrived. */
    public static final int RC_CONNECTION_LOST = -2;
    /** Key of the body bytes in params. */
    public static final String BODY = "BODY";

    /** Settings the trade server hands the app (e.g. SPEEDORDER_STOCK_COMMAND), by key. */
    private static final java.util.Properties SERVER_PROPERTIES = new java.util.Properties();

    /** The trade server's setting key, or def when it sent none. */
    public static String getProperty(String key, String def) {
        return SERVER_PROPERTIES.getProperty(key, def);
    }

    /** Keeps the settings fields of an answer (the sign-in answer carries them). */
    public static void putProperties(Map<String, String> fields) {
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                SERVER_PROPERTIES.setProperty(e.getKey(), e.getValue());
            }
        }
    }

    public int requestId;
    public int serialNo;
    public int serial;
    public int serialNumber;

    public String serverName;
    public String channel;
    public String funcId;
    public String functionCode;
    public String functionId;
    public String command;
    public String key;
    /** The answer's index (header INDEX): the data set a list page's pushes refer to. */
    public String index;

    public int resultCode;
    public int result;
    public int code;
    public int status;
    public int statusCode;
    /** The result code under the name some company-data pages read. */
    public int responseCode;
    /** The result code under the name the balance sheet page reads. */
    public int type;
    /** The result code under the name the monthly revenue page reads. */
    public int networkCode;
    public int errorCode;
    /** 0 when the server answered the request (the file requests of the login flow). */
    public int resultType;
    public int subCode;
    public int detailCode;
    public int subStatus;
    public int subErrorCode;
    public int gatewayCode;
    public int serverCode;
    public int peterCode;
    public int peerCode;

    public String message;
    public String errorMessage;
    public String checkCode;
    public String clientSendCheckCode;

    public byte[] data;
    public byte[] content;
    public byte[] payload;
    public byte[] body;
    public byte[] rawData;
    public byte[] rawBytes;
    public byte[] rawContent;
    public byte[] rawBody;
    public byte[] contentBytes;
    public String text;

    /**
     * Header fields of the answer (String values), for "|>KEY=value" bodies (trade) their fields
     * too, and the body bytes under BODY.
     */
    public Hashtable<String, Object> params = new Hashtable<String, Object>();

    public TelegramResponse() {
    }

    /**
     * Builds the response from a header map and a body; the header keys RC, EC, GC, MSG, FUN,
     * CHECKCODE and CLIENTCHECKCODE fill the named fields, every key stays in params.
     */
    public static TelegramResponse create(int requestId, String channel, Map<String, String> header,
                                          byte[] body) {
        TelegramResponse r = new TelegramResponse();
        r.setRequestId(requestId);
        r.serverName = channel;
        r.channel = channel;
        if (header != null) {
            r.params.putAll(header);
        }
        r.setResult(toInt(header, "RC"), toInt(header, "EC"), header == null ? null : header.get("MSG"));
        r.setGatewayCode(toInt(header, "GC"));
        if (header != null) {
            r.funcId = header.get("FUN");
            r.functionCode = r.funcId;
            r.functionId = r.funcId;
            r.command = r.funcId;
            r.key = header.get("KEY");
            r.index = header.get("INDEX");
            r.checkCode = header.get("CHECKCODE");
            r.clientSendCheckCode = header.get("CLIENTCHECKCODE");
        }
        r.setBody(body == null ? new byte[0] : body);
        r.params.put(BODY, r.data);
        String text = r.text;
        if (text.startsWith("|>")) {
            // Trade answers carry their fields in the body as "|>KEY=value".
            for (String field : text.split("\\|>")) {
                int eq = field.indexOf('=');
                if (eq > 0 && !r.params.containsKey(field.substring(0, eq))) {
                    r.params.put(field.substring(0, eq), field.substring(eq + 1).trim());
                }
            }
        }
        return r;
    }

    /**
     * An answer the transport makes itself, for a request that never reached the server.
     */
    public static TelegramResponse failure(int requestId, String channel, int resultCode, String message) {
        TelegramResponse r = new TelegramResponse();
        r.setRequestId(requestId);
        r.serverName = channel;
        r.channel = channel;
        r.setResult(resultCode, resultCode, message);
        r.setBody(new byte[0]);
        return r;
    }

    public void setRequestId(int id) {
        requestId = id;
        serialNo = id;
        serial = id;
        serialNumber = id;
    }

    public void setResult(int result, int error, String msg) {
        resultCode = result;
        this.result = result;
        code = result;
        status = result;
        statusCode = result;
        responseCode = result;
        type = result;
        networkCode = result;
        errorCode = error;
        subCode = error;
        detailCode = error;
        subStatus = error;
        subErrorCode = error;
        message = msg == null ? "" : msg;
        errorMessage = message;
    }

    public void setGatewayCode(int gateway) {
        gatewayCode = gateway;
        serverCode = gateway;
        peterCode = gateway;
        peerCode = gateway;
    }

    public void setBody(byte[] bytes) {
        data = bytes;
        content = bytes;
        payload = bytes;
        body = bytes;
        rawData = bytes;
        rawBytes = bytes;
        rawContent = bytes;
        rawBody = bytes;
        contentBytes = bytes;
        text = new String(bytes, StandardCharsets.UTF_8);
    }

    public boolean isSuccess() {
        return resultCode == 0 && errorCode == 0 && gatewayCode == 0;
    }

    /** A header or body field as text, null when absent. */
    public String get(String key) {
        Object v = params.get(key);
        return v instanceof String ? (String) v : null;
    }

    private static int toInt(Map<String, String> header, String key) {
        if (header == null || header.get(key) == null) {
            return 0;
        }
        try {
            return Integer.parseInt(header.get(key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return "TelegramResponse[" + channel + "#" + requestId + " " + funcId + " rc=" + resultCode
                + " ec=" + errorCode + " " + message + ", " + (data == null ? 0 : data.length) + " bytes]";
    }
}
