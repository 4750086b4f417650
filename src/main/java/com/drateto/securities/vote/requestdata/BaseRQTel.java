/*
 * Holds the three JSON objects of one request; the call order is setHeader, then the subclass's
 * data setter, then setAllData.
 */
package com.drateto.securities.vote.requestdata;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A request of the TDCC e-vote service: {"HEADER":{"TEL_NAME","SESSION_ID","DEVICE_ID","TIME"},
 * "DATA":{...}}; setAllData joins header and data into jsonObj.
 */
public class BaseRQTel {
    public JSONObject header = new JSONObject();
    public JSONObject data = new JSONObject();
    public JSONObject jsonObj = new JSONObject();

    public void setHeader(Context context, String telName, String sessionId) {
        try {
            header.put("TEL_NAME", telName);
            header.put("SESSION_ID", sessionId == null ? "" : sessionId);
            String deviceId = "";
            if (context != null) {
                // ANDROID_ID serves as the device id; a null context or a null result both leave
                // an empty string.
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            header.put("DEVICE_ID", deviceId == null ? "" : deviceId);
            // Fourteen digits taken at call time; Locale.US keeps Western digits whatever the
            // device language.
            header.put("TIME", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAllData() {
        // Rebuilt from the current header and data fields, so this must run after the data setter,
        // which replaces data with a new object an earlier jsonObj would not hold.
        jsonObj = new JSONObject();
        try {
            jsonObj.put("HEADER", header);
            jsonObj.put("DATA", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
