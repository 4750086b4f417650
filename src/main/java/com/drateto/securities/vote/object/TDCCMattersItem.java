/*
 * Holds one agenda row as four strings, filled either through the setters or straight from a JSON
 * row.
 */
package com.drateto.securities.vote.object;

import org.json.JSONObject;

/** One agenda item (a row of MATTER): its number, text and the vote already cast on it. */
public class TDCCMattersItem {
    /**
     * With these defaults, an item built with no arguments returns "" rather than null from every
     * getter.
     */
    private String ITEM_NO = "";
    private String DESCRIBE = "";
    private String VOTE_CODE = "";
    private String VOTE_DESC = "";

    public TDCCMattersItem() {
    }

    /**
     * Each key is read with optString, so a missing key gives "" and a number becomes its text;
     * obj itself must not be null.
     */
    public TDCCMattersItem(JSONObject obj) {
        ITEM_NO = obj.optString("ITEM_NO", "");
        DESCRIBE = obj.optString("DESCRIBE", "");
        VOTE_CODE = obj.optString("VOTE_CODE", "");
        VOTE_DESC = obj.optString("VOTE_DESC", "");
    }

    public String getITEM_NO() { return ITEM_NO; }
    public void setITEM_NO(String v) { ITEM_NO = v; }
    public String getDESCRIBE() { return DESCRIBE; }
    public void setDESCRIBE(String v) { DESCRIBE = v; }
    public String getVOTE_CODE() { return VOTE_CODE; }
    public void setVOTE_CODE(String v) { VOTE_CODE = v; }
    public String getVOTE_DESC() { return VOTE_DESC; }
    public void setVOTE_DESC(String v) { VOTE_DESC = v; }
}
