/*
 * Builds the DATA of a candidate check request.
 */
package com.drateto.securities.vote.requestdata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** TDCC008: checks the candidates a shareholder entered against the meeting's candidate register. */
public class TDCC008 extends BaseRQTel {

    public void setData(String stockId, String meetingDate, String electionType, JSONArray candidates) {
        // data is replaced on each call, so keys from an earlier call do not remain; setAllData
        // has to follow.
        data = new JSONObject();
        try {
            // Null values become "" or an empty array, since an org.json put with null would drop
            // the key.
            data.put("STOCK_ID", stockId == null ? "" : stockId);
            data.put("MEETING_DATE", meetingDate == null ? "" : meetingDate);
            data.put("ELECTION_TYPE", electionType == null ? "" : electionType);
            data.put("CANDIDATE", candidates == null ? new JSONArray() : candidates);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
