/*
 * A plain holder for one candidate row of an e-vote election: eleven text fields, each with a
 * getter and a setter, and no logic of its own.
 */
package com.drateto.securities.vote.object;

/**
 * One director / supervisor candidate of an e-vote election (a row of the CANDIDATE array), with
 * the votes (WEIGHTED_VOTES) the shareholder gives him.
 */
public class CandidateItem {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until a
     * setter is given null; setters store the value exactly as passed, with no null check or
     * trimming.
     */
    private String ID_NO = "";
    private String ID_NO_SEQ = "";
    private String ID_NO_MASK = "";
    private String ACCOUNT_NO = "";
    private String NAME = "";
    private String CANDIDATE_TYPE = "";
    private String CANDIDATE_TYPE_DESC = "";
    private String IDENTITY_TYPE = "";
    private String IDENTITY_TYPE_DESC = "";
    private String AGENCY_NAME = "";
    /**
     * The vote count is kept as text like the rest, and its default "" is not a number, so code
     * that adds or compares counts has to parse it and allow for that case.
     */
    private String WEIGHTED_VOTES = "";

    public String getID_NO() { return ID_NO; }
    public void setID_NO(String v) { ID_NO = v; }
    public String getID_NO_SEQ() { return ID_NO_SEQ; }
    public void setID_NO_SEQ(String v) { ID_NO_SEQ = v; }
    public String getID_NO_MASK() { return ID_NO_MASK; }
    public void setID_NO_MASK(String v) { ID_NO_MASK = v; }
    public String getACCOUNT_NO() { return ACCOUNT_NO; }
    public void setACCOUNT_NO(String v) { ACCOUNT_NO = v; }
    public String getNAME() { return NAME; }
    public void setNAME(String v) { NAME = v; }
    public String getCANDIDATE_TYPE() { return CANDIDATE_TYPE; }
    public void setCANDIDATE_TYPE(String v) { CANDIDATE_TYPE = v; }
    public String getCANDIDATE_TYPE_DESC() { return CANDIDATE_TYPE_DESC; }
    public void setCANDIDATE_TYPE_DESC(String v) { CANDIDATE_TYPE_DESC = v; }
    public String getIDENTITY_TYPE() { return IDENTITY_TYPE; }
    public void setIDENTITY_TYPE(String v) { IDENTITY_TYPE = v; }
    public String getIDENTITY_TYPE_DESC() { return IDENTITY_TYPE_DESC; }
    public void setIDENTITY_TYPE_DESC(String v) { IDENTITY_TYPE_DESC = v; }
    public String getAGENCY_NAME() { return AGENCY_NAME; }
    public void setAGENCY_NAME(String v) { AGENCY_NAME = v; }
    public String getWEIGHTED_VOTES() { return WEIGHTED_VOTES; }
    public void setWEIGHTED_VOTES(String v) { WEIGHTED_VOTES = v; }
}
