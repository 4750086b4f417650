/*
 * Shows the vote kept in the shared voteData as read-only text, then sends that same data when the
 * user taps next. onCreateView fills the header, the account fields and the summary. The click
 * handler runs submit, which builds a JSON content object, hashes its string form and sends it as
 * a TDCC006 request. onRSFinish then either replaces the summary with the reply's message and
 * hides the button, or re-enables the button so the user can send again.
 */
package app.dormenia.supervisor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.requestdata.TDCC006;
import com.drateto.securities.vote.responsedata.TDCC006Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.SHA1;
import com.drateto.securities.vote.util.WeightFormat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows the whole vote (agenda votes, director and supervisor candidates with their votes) and
 * sends it (TDCC006, flag "Y", with its SHA-1). The service's message is shown afterwards.
 */
public class VoteConfirmFragment extends VoteBaseFragment {
    /**
     * Holds the vote summary at first and the server's reply message after a successful TDCC006.
     */
    private TextView contentText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.elec_vote_confirm, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setHeaderTitle("確認投票");
        setupHeader(true, true);
        voteTitleText = (TextView) rootView.findViewById(ViewIds.tv_vote_title_text);
        meetingDateText = (TextView) rootView.findViewById(ViewIds.tv_vote_title_meeting_date_text);
        accountNameText = (TextView) rootView.findViewById(ViewIds.tv_vote_account_name);
        accountNoText = (TextView) rootView.findViewById(ViewIds.tv_vote_account_no);
        accountWeightVotesText = (TextView) rootView.findViewById(ViewIds.tv_vote_account_weight_votes);
        contentText = (TextView) rootView.findViewById(ViewIds.tv_confirm_content);
        showVoteTitle();
        showAccountInfo();
        contentText.setText(buildSummary());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second submit while the request is pending;
                // onRSFinish either hides it on success or enables it again on failure.
                v.setEnabled(false);
                submit();
            }
        });
        return rootView;
    }

    /**
     * Writes one line per agenda key of the vote object. The code's description is found by
     * matching its position in VOTE_CODES, so "O" at index 1 shows as 反對. Director lines and then
     * supervisor lines follow.
     */
    private String buildSummary() {
        StringBuilder sb = new StringBuilder();
        JSONObject matters = voteData.getJSONObjectVote();
        Iterator<String> keys = matters.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String code = matters.optString(key);
            // Starting from the raw code means a code that is not in VOTE_CODES is shown as it is.
            String desc = code;
            for (int i = 0; i < VoteSubmitFragment.VOTE_CODES.length; i++) {
                if (VoteSubmitFragment.VOTE_CODES[i].equals(code)) {
                    desc = VoteSubmitFragment.VOTE_DESCS[i];
                }
            }
            sb.append("議案 ").append(key).append("：").append(desc).append('\n');
        }
        appendCandidates(sb, "董事", voteData.getArrayCandidateItemDirector());
        appendCandidates(sb, "監察人", voteData.getArrayCandidateItemSupervisor());
        // Each appended line ends in a newline, and trim drops the last one; nothing to show
        // yields an empty string.
        return sb.toString().trim();
    }

    /**
     * A null list adds nothing; otherwise each candidate gets a line with its title, its name and
     * its weighted votes in WeightFormat's form.
     */
    private static void appendCandidates(StringBuilder sb, String title, ArrayList<CandidateItem> items) {
        if (items == null) {
            return;
        }
        for (CandidateItem c : items) {
            sb.append(title).append(' ').append(c.getNAME()).append("：")
                    .append(WeightFormat.getNewFormat(c.getWEIGHTED_VOTES())).append('\n');
        }
    }

    /**
     * The content object carries the stock, the meeting date, the account and the three vote sets.
     * The same object is both hashed and sent, so the hash covers exactly what is sent.
     */
    private void submit() {
        JSONObject content = new JSONObject();
        try {
            content.put("STOCK_ID", voteData.getStockId());
            content.put("MEETING_DATE", voteData.getMeetingDate());
            content.put("ACCOUNT_NO", voteData.getAccountNo());
            content.put("MATTER", voteData.getJSONObjectVote());
            content.put("DIRECTOR", voteData.getJSONArrayDirectorVote());
            content.put("SUPERVISOR", voteData.getJSONArraySupervisorVote());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sha;
        try {
            // The hash is taken over content.toString(); if the algorithm or encoding is
            // unavailable, an empty string is sent in its place.
            sha = SHA1.getResult(content.toString());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            sha = "";
        }
        // The card data comes from the "evote" preferences with mode 0 (private); it is "" when
        // nothing was stored.
        String cardData = activity.getSharedPreferences("evote", 0).getString("CARD_DATA", "");
        TDCC006 tdcc = new TDCC006();
        tdcc.setHeader(activity, "TDCC006", requestHelper.getSessionID());
        tdcc.setData("Y", cardData, content, sha);
        // setAllData runs after setHeader and setData and before jsonObj is serialised for
        // sendRequest.
        tdcc.setAllData();
        sendRequest("006", tdcc.jsonObj.toString());
    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        super.onRSFinish(rs);
        // super.onRSFinish has already run, and replies with other telegram names are left to it.
        if (rs.getTelName().equals("TDCC006")) {
            if (rs.isSuccess()) {
                contentText.setText(new TDCC006Data(rs.jsonObj.toString()).getMessage());
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }
}
