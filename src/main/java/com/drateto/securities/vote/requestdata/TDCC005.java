/*
 * Keeps the three keys of a meeting detail request as strings and turns them into a JSON object on
 * demand.
 */
package com.drateto.securities.vote.requestdata;

import org.json.JSONException;
import org.json.JSONObject;

/** TDCC005: the vote detail of one shareholders' meeting for one account. */
public class TDCC005 extends BaseRQTel {
    private String STOCK_ID = "";
    private String MEETING_DATE = "";
    private String ACCOUNT_NO = "";

    /**
     * The setters turn null into "", so toJSON always writes all three keys as strings.
     */
    public void setSTOCK_ID(String v) { STOCK_ID = v == null ? "" : v; }
    public void setMEETING_DATE(String v) { MEETING_DATE = v == null ? "" : v; }
    public void setACCOUNT_NO(String v) { ACCOUNT_NO = v == null ? "" : v; }
    public String getSTOCK_ID() { return STOCK_ID; }
    public String getMEETING_DATE() { return MEETING_DATE; }
    public String getACCOUNT_NO() { return ACCOUNT_NO; }

    public JSONObject toJSON() {
        // A new object on each call; data and jsonObj are left as they are.
        JSONObject obj = new JSONObject();
        try {
            obj.put("STOCK_ID", STOCK_ID);
            obj.put("MEETING_DATE", MEETING_DATE);
            obj.put("ACCOUNT_NO", ACCOUNT_NO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
