/*
 * Parses the DATA text of a TDCC008 reply into a JSON object once; getLIST then turns that
 * object's LIST array into CandidateItem objects on every call. Text that is not JSON leaves an
 * empty object behind, so getLIST returns an empty list instead of throwing.
 */
package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.object.CandidateItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The DATA of a TDCC008 reply: LIST, the candidates the register knows, as the service spells them. */
public class TDCC008Data {
    /**
     * Never null after construction, because a parse failure falls back to an empty object.
     */
    private JSONObject json;

    public TDCC008Data(String data) {
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    public ArrayList<CandidateItem> getLIST() {
        ArrayList<CandidateItem> items = new ArrayList<CandidateItem>();
        JSONArray array = json.optJSONArray("LIST");
        // A missing LIST, or a LIST that is not an array, gives an empty list rather than null.
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the result can be shorter than the
            // array.
            if (o == null) {
                continue;
            }
            CandidateItem item = new CandidateItem();
            // Each absent field becomes "". The items are built fresh on each call, so editing a
            // returned item does not change the parsed reply.
            item.setID_NO(o.optString("ID_NO", ""));
            item.setID_NO_SEQ(o.optString("ID_NO_SEQ", ""));
            item.setID_NO_MASK(o.optString("ID_NO_MASK", ""));
            item.setACCOUNT_NO(o.optString("ACCOUNT_NO", ""));
            item.setNAME(o.optString("NAME", ""));
            item.setCANDIDATE_TYPE(o.optString("CANDIDATE_TYPE", ""));
            item.setCANDIDATE_TYPE_DESC(o.optString("CANDIDATE_TYPE_DESC", ""));
            item.setIDENTITY_TYPE(o.optString("IDENTITY_TYPE", ""));
            item.setIDENTITY_TYPE_DESC(o.optString("IDENTITY_TYPE_DESC", ""));
            item.setAGENCY_NAME(o.optString("AGENCY_NAME", ""));
            item.setWEIGHTED_VOTES(o.optString("WEIGHTED_VOTES", ""));
            items.add(item);
        }
        return items;
    }
}
