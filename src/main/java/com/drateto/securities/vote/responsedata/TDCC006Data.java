package com.drateto.securities.vote.responsedata;

import org.json.JSONException;
import org.json.JSONObject;

/** The DATA of a TDCC006 reply: the service's MESSAGE about the vote cast or revoked. */
public class TDCC006Data {
    private JSONObject json;

    public TDCC006Data(String data) {
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    public String getMessage() { return json.optString("MESSAGE", ""); }
    public String getVoteTime() { return json.optString("VOTE_TIME", ""); }
}
