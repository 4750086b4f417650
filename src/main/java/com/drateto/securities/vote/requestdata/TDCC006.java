package com.drateto.securities.vote.requestdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TDCC006: casts ("Y") or revokes ("N") the votes of one meeting. The vote content is sent with
 * its SHA-1 and the signed card data of the certificate.
 */
public class TDCC006 extends BaseRQTel {

    public void setData(String voteFlag, String cardData, JSONObject voteContent, String voteSha) {
        data = new JSONObject();
        try {
            data.put("VOTE_FLAG", voteFlag);
            data.put("CARD_DATA", cardData == null ? "" : cardData);
            data.put("VOTE_CONTENT", voteContent);
            data.put("VOTE_SHA", voteSha == null ? "" : voteSha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
