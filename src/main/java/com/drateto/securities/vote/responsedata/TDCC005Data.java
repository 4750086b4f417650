/*
 * Parses a detail reply once, and each getter reads that JSON object again on every call. Text
 * fields fall back to "" (WEIGHTED_VOTES to "0"), arrays to empty ones, and the three election
 * objects to null, so only those three need a null check.
 */
package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.object.TDCCMattersItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The DATA of a TDCC005 reply: the meeting (TITLE, STOCK_ID, MEETING_DATE, MEETING_PLACE), the
 * account (ACCOUNT_NAME, ACCOUNT_NO, WEIGHTED_VOTES, MATTER_VOTE_AMOUNT), the vote state
 * (LAST_VOTE_TIME, VOTE_STATE, VOTE_NOTICE), the agenda (MATTER) and the elections (DIRECTOR,
 * SUPERVISOR, each null when there is none) with the votes already cast (DIRECTOR_VOTE,
 * SUPERVISOR_VOTE).
 */
public class TDCC005Data {
    private JSONObject json;

    /**
     * Text that is not a valid JSON object leaves an empty object, so every getter returns its
     * fallback rather than throwing.
     */
    public TDCC005Data(String data) {
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    public JSONObject getJSON() { return json; }

    public String getTitle() { return json.optString("TITLE", ""); }
    public String getStockId() { return json.optString("STOCK_ID", ""); }
    public String getStockName() { return json.optString("STOCK_NAME", ""); }
    public String getMeetingDate() { return json.optString("MEETING_DATE", ""); }
    public String getMeetingPlace() { return json.optString("MEETING_PLACE", ""); }
    public String getLastVoteTime() { return json.optString("LAST_VOTE_TIME", ""); }
    public String getAccountName() { return json.optString("ACCOUNT_NAME", ""); }
    public String getAccountNo() { return json.optString("ACCOUNT_NO", ""); }
    public String getWeightedVotes() { return json.optString("WEIGHTED_VOTES", "0"); }
    public String getMATTER_VOTE_AMOUNT() { return json.optString("MATTER_VOTE_AMOUNT", ""); }
    public String getVoteState() { return json.optString("VOTE_STATE", ""); }
    public String getVoteNotice() { return json.optString("VOTE_NOTICE", ""); }
    public String getDuplicateText() { return json.optString("DUPLICATE_TEXT", ""); }

    /**
     * Returns a new list on each call, so changes to it do not reach the reply. Entries that are
     * not objects are skipped: a MATTER of [{..}, "x", {..}] gives two items, and a missing MATTER
     * gives an empty list.
     */
    public ArrayList<TDCCMattersItem> getMatters() {
        ArrayList<TDCCMattersItem> items = new ArrayList<TDCCMattersItem>();
        JSONArray array = json.optJSONArray("MATTER");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    items.add(new TDCCMattersItem(obj));
                }
            }
        }
        return items;
    }

    /**
     * optJSONObject gives null for a missing key or a non-object value, and VoteData.fill stores
     * that null as it is.
     */
    public JSONObject getDirector() { return json.optJSONObject("DIRECTOR"); }
    public JSONObject getSupervisor() { return json.optJSONObject("SUPERVISOR"); }
    public JSONObject getOther() { return json.optJSONObject("OTHER"); }

    /**
     * Never null: a missing or non-array value gives a new empty array.
     */
    public JSONArray getDirectorVote() {
        JSONArray a = json.optJSONArray("DIRECTOR_VOTE");
        return a == null ? new JSONArray() : a;
    }

    public JSONArray getSupervisorVote() {
        JSONArray a = json.optJSONArray("SUPERVISOR_VOTE");
        return a == null ? new JSONArray() : a;
    }
}
