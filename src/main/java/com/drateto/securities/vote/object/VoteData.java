/*
 * Keeps one process-wide VoteData so every page of an e-vote reads and writes the same state. fill
 * must run first: it copies the meeting, account and elections out of a TDCC005Data and clears
 * what a previous vote left behind. After that the pages store the agenda votes, candidate lists
 * and election votes through the setters. Nothing but fill resets this state, so it stays in place
 * after a vote until the next fill.
 */
package com.drateto.securities.vote.object;

import com.drateto.securities.vote.responsedata.TDCC005Data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The vote being filled in, shared by the pages of one e-vote (detail, matters, director,
 * supervisor, confirm): the meeting and account, the elections from TDCC005 and what the
 * shareholder entered so far. fill starts a new vote from a detail reply.
 */
public class VoteData {
    /**
     * Created by the first getInstance call and then kept for the life of the process.
     */
    private static VoteData instance;

    private String stockId = "";
    private String meetingDate = "";
    private String accountNo = "";
    private String accountName = "";
    private String title = "";
    /**
     * Starts as "0", the same fallback TDCC005Data uses when WEIGHTED_VOTES is missing.
     */
    private String weightedVotes = "0";
    private boolean fix = false;
    private JSONObject jsonVote = new JSONObject();
    private JSONObject jsonObjectVote = new JSONObject();
    /**
     * These three objects are null before the first fill, and after fill when the reply lacks that
     * key or holds a non-object under it.
     */
    private JSONObject jsonObjectDirector;
    private JSONObject jsonObjectSupervisor;
    private JSONObject jsonOther;
    /**
     * fill sets both lists to null and never fills them; only a setter does, so the getters can
     * return null.
     */
    private ArrayList<CandidateItem> arrayCandidateItemDirector;
    private ArrayList<CandidateItem> arrayCandidateItemSupervisor;
    private JSONArray jsonArrayDirectorVote = new JSONArray();
    private JSONArray jsonArraySupervisorVote = new JSONArray();

    /**
     * Only creation is synchronized; fill, the getters and the setters have no locking.
     */
    public static synchronized VoteData getInstance() {
        if (instance == null) {
            instance = new VoteData();
        }
        return instance;
    }

    /** Starts a new vote from a TDCC005 detail; fix says the votes already cast are being changed. */
    public void fill(TDCC005Data detail, boolean fix) {
        this.fix = fix;
        stockId = detail.getStockId();
        meetingDate = detail.getMeetingDate();
        accountNo = detail.getAccountNo();
        accountName = detail.getAccountName();
        title = detail.getTitle();
        weightedVotes = detail.getWeightedVotes();
        JSONObject json = detail.getJSON();
        // A missing VOTE key or a non-object value gives an empty object, so getJSONVote does not
        // return null after fill.
        JSONObject vote = json.optJSONObject("VOTE");
        jsonVote = vote == null ? new JSONObject() : vote;
        // The agenda votes start empty on every fill, even when fix is true, while the election
        // votes below are taken over from the reply.
        jsonObjectVote = new JSONObject();
        jsonObjectDirector = detail.getDirector();
        jsonObjectSupervisor = detail.getSupervisor();
        jsonOther = detail.getOther();
        arrayCandidateItemDirector = null;
        arrayCandidateItemSupervisor = null;
        // Example: with fix true and DIRECTOR_VOTE holding two entries, this array has those two;
        // with fix false it is a new empty array whatever the reply holds. A missing key gives an
        // empty array either way.
        jsonArrayDirectorVote = fix ? detail.getDirectorVote() : new JSONArray();
        jsonArraySupervisorVote = fix ? detail.getSupervisorVote() : new JSONArray();
    }

    public String getStockId() { return stockId; }
    public void setStockId(String v) { stockId = v; }
    public String getMeetingDate() { return meetingDate; }
    public void setMeetingDate(String v) { meetingDate = v; }
    public String getAccountNo() { return accountNo; }
    public void setAccountNo(String v) { accountNo = v; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String v) { accountName = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getWeightedVotes() { return weightedVotes; }
    public void setWeightedVotes(String v) { weightedVotes = v; }
    public boolean isFix() { return fix; }
    public void setFix(boolean v) { fix = v; }

    /** The election agenda item (ITEM_NAME, ...). */
    public JSONObject getJSONVote() { return jsonVote; }
    public void setJSONVote(JSONObject v) { jsonVote = v; }

    /** The votes on the agenda items, by item number. */
    public JSONObject getJSONObjectVote() { return jsonObjectVote; }
    public void setJSONObjectVote(JSONObject v) { jsonObjectVote = v; }

    public JSONObject getJSONObjectDirector() { return jsonObjectDirector; }
    public void setJSONObjectDirector(JSONObject v) { jsonObjectDirector = v; }
    public JSONObject getJSONObjectSupervisor() { return jsonObjectSupervisor; }
    public void setJSONObjectSupervisor(JSONObject v) { jsonObjectSupervisor = v; }
    public JSONObject getJSONOther() { return jsonOther; }
    public void setJSONOther(JSONObject v) { jsonOther = v; }

    public ArrayList<CandidateItem> getArrayCandidateItemDirector() { return arrayCandidateItemDirector; }
    public void setArrayCandidateItemDirector(ArrayList<CandidateItem> v) { arrayCandidateItemDirector = v; }
    public ArrayList<CandidateItem> getArrayCandidateItemSupervisor() { return arrayCandidateItemSupervisor; }
    public void setArrayCandidateItemSupervisor(ArrayList<CandidateItem> v) { arrayCandidateItemSupervisor = v; }

    public JSONArray getJSONArrayDirectorVote() { return jsonArrayDirectorVote; }
    public void setJSONArrayDirectorVote(JSONArray v) { jsonArrayDirectorVote = v; }
    public JSONArray getJSONArraySupervisorVote() { return jsonArraySupervisorVote; }
    public void setJSONArraySupervisorVote(JSONArray v) { jsonArraySupervisorVote = v; }
}
