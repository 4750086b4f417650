package com.drateto.securities.vote.tel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the TDCC e-vote service: {"HEADER":{"TEL_NAME","RETURN_CODE","RETURN_MSG"},
 * "DATA":{...}}. returnCode "0000" is success; jsonObj is the DATA object (empty when absent).
 * A reply that is not JSON gets returnCode "9999" and the text as its message.
 */
public class BaseRSTel {
    public static final String SUCCESS = "0000";

    public String telName = "";
    public String returnCode = "9999";
    public String returnMsg = "";
    public JSONObject jsonObj = new JSONObject();

    public BaseRSTel(String telName, String response) {
        this.telName = telName == null ? "" : telName;
        if (response == null) {
            returnMsg = "";
            return;
        }
        try {
            JSONObject all = new JSONObject(response);
            JSONObject header = all.optJSONObject("HEADER");
            if (header != null) {
                this.telName = header.optString("TEL_NAME", this.telName);
                returnCode = header.optString("RETURN_CODE", returnCode);
                returnMsg = header.optString("RETURN_MSG", "");
            }
            JSONObject data = all.optJSONObject("DATA");
            if (data != null) {
                jsonObj = data;
            }
        } catch (JSONException e) {
            returnMsg = response;
        }
    }

    public String getTelName() {
        return telName;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(returnCode);
    }
}
