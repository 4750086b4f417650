package com.drateto.securities.vote.util;

import com.drateto.securities.vote.requestdata.TDCC005;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds the TDCC request texts: the DATA of each request and the whole request
 * {"HEADER":{"TEL_NAME","SESSION_ID","TIME"},"DATA":...}. The session id names this app run to
 * the vote service; a reply may hand out a new one (setSessionID).
 */
public class VoteRequestHelper {
    private static String sessionId = UUID.randomUUID().toString().replace("-", "");

    public String getSessionID() {
        return sessionId;
    }

    public static void setSessionID(String id) {
        if (id != null && id.length() > 0) {
            sessionId = id;
        }
    }

    public String getTDCC005RequestData(TDCC005 tdcc) {
        return tdcc.toJSON().toString();
    }

    public String getAllRequestData(String telName, String data) {
        JSONObject all = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("TEL_NAME", telName);
            header.put("SESSION_ID", getSessionID());
            header.put("TIME", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            all.put("HEADER", header);
            all.put("DATA", data == null || data.length() == 0 ? new JSONObject() : new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return all.toString();
    }
}
