/*
 * Builds the detail page of one meeting and account from a TDCC005Data reply. setDetailData keeps
 * the reply, splits out the director and supervisor elections and fills the shared VoteData. The
 * show methods then write their blocks into rootView; most of them show nothing before
 * setDetailData. The agenda and election blocks share one container: showMatters clears it and
 * showCandidate appends to it. The option buttons open a new detail page in FIX or DELETE mode on
 * the back stack.
 */
package app.dormenia.supervisor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.ViewIds;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.object.VoteData;
import com.drateto.securities.vote.responsedata.TDCC005Data;
import com.drateto.securities.vote.util.WeightFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the e-vote detail pages (one meeting, one account): it asks the vote service for the
 * detail (requestDetail), keeps it (setDetailData) and shows its blocks: meeting, weight, vote
 * state, notice, agenda (setContent), elections (showCandidate) and the option buttons.
 */
public class DormeNiaBaseFragment extends VoteBaseFragment {
    /**
     * Passed on by openMode as STOCK_ID, MEETING_DATE and ACCOUNT_NO; nothing in this class sets
     * them, so here they stay "".
     */
    protected String stockId = "";
    protected String meetingDate = "";
    protected String accountNo = "";
    protected TextView titleView;
    /**
     * Found in onCreateView by the vote account ids; they stay null when the layout lacks them or
     * rootView was never inflated.
     */
    protected TextView accountNameView;
    protected TextView accountNoView;
    protected TextView weightedVotesView;
    /**
     * The reply's director and supervisor election objects; null until setDetailData, and
     * showCandidate then shows 無選舉 for that election.
     */
    protected JSONObject directorData;
    protected JSONObject supervisorData;
    protected JSONArray directorVote = new JSONArray();
    protected JSONArray supervisorVote = new JSONArray();
    /** The shared vote, whose agenda votes (getJSONObjectVote) go with a revocation or a vote. */
    protected VoteData voteMatters;
    protected TDCC005Data detailData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets voteData to the shared VoteData instance, so voteMatters must be
        // taken after it; both then name the same object.
        super.onCreate(savedInstanceState);
        voteMatters = voteData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base finds the header in rootView, so a subclass must inflate rootView before
        // calling this; otherwise the base returns null and these lookups are skipped.
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            accountNameView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_name);
            accountNoView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_no);
            weightedVotesView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_weight_votes);
        }
        return rootView;
    }

    /** The header with its back button; the next button comes with showConfirmButton. */
    protected void initHeader() {
        setupHeader(true, false);
    }

    public void showConfirmButton(boolean visible, View.OnClickListener listener) {
        // nextButton comes from the base onCreateView and is null when the layout has no next
        // button, so this then does nothing.
        if (nextButton == null) {
            return;
        }
        nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (listener != null) {
            nextButton.setOnClickListener(listener);
        }
    }

    /** Asks for the detail of the meeting; pages with their own request override it. */
    protected void requestDetail() {
    }

    /** Keeps a detail reply and starts the shared vote from it. */
    protected void setDetailData(TDCC005Data data) {
        // data must not be null. The reply is kept before voteData.fill, which is told whether the
        // page was opened in FIX mode (false with no arguments). duplicateText is static, so each
        // detail reply overwrites it for every vote page.
        detailData = data;
        directorData = data.getDirector();
        supervisorData = data.getSupervisor();
        directorVote = data.getDirectorVote();
        supervisorVote = data.getSupervisorVote();
        voteData.fill(data, getArguments() != null && getArguments().getBoolean("FIX", false));
        duplicateText = data.getDuplicateText();
    }

    /** The card (certificate) signature kept for the vote service; "" before one was stored. */
    protected String getCardData() {
        if (activity == null) {
            return "";
        }
        // Mode 0 is Context.MODE_PRIVATE; a missing CARD_DATA gives "", as does a page with no
        // activity.
        SharedPreferences prefs = activity.getSharedPreferences("evote", 0);
        return prefs.getString("CARD_DATA", "");
    }

    protected void showMeetingInfo() {
        TextView meeting = (TextView) rootView.findViewById(ViewIds.tv_vote_title_meeting_date_text);
        if (meeting != null && detailData != null) {
            String place = detailData.getMeetingPlace();
            // Date and place are joined by two spaces: date D and place P give "D  P"; an empty
            // place leaves just D.
            meeting.setText(detailData.getMeetingDate() + (place.length() > 0 ? "  " + place : ""));
        }
    }

    protected void showWeightInfo() {
        TextView weight = (TextView) rootView.findViewById(ViewIds.tv_weights_vote);
        if (weight != null && detailData != null) {
            weight.setText(WeightFormat.getNewFormat(detailData.getWeightedVotes()));
        }
    }

    protected void showVoteState() {
        TextView state = (TextView) rootView.findViewById(ViewIds.tv_vote_state);
        if (state != null && detailData != null) {
            state.setText(detailData.getVoteState());
        }
    }

    protected void showVoteNotice() {
        TextView notice = (TextView) rootView.findViewById(ViewIds.tv_vote_notice);
        if (notice == null || detailData == null) {
            return;
        }
        String text = detailData.getVoteNotice();
        notice.setText(text);
        // An empty notice hides the view rather than leaving a blank gap.
        notice.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The agenda rows, through setContent. */
    protected void showMatters() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_vote_matters_context);
        // Clearing first keeps a repeated call from doubling the rows; showCandidate appends to
        // this same container, so it must run after this.
        layout.removeAllViews();
        if (detailData != null) {
            setContent(detailData.getMatters(), layout);
        }
    }

    /** The election agenda item's name. */
    protected void showElectionInfo() {
        TextView election = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_vote_matters);
        if (election != null) {
            // Reads the shared vote's ITEM_NAME, not detailData, so it works before setDetailData;
            // a missing key shows as empty.
            election.setText(voteData.getJSONVote().optString("ITEM_NAME", ""));
        }
    }

    /** On a plain query page: buttons to change or to revoke the votes (the same page in FIX / DELETE mode). */
    protected void showOptionButtons() {
        View options = rootView.findViewById(ViewIds.layout_option_buttons);
        if (options == null) {
            return;
        }
        Bundle args = getArguments();
        // Query mode means no arguments, or neither FIX nor DELETE set: {FIX=true} gives false and
        // hides the buttons, an empty bundle gives true. The listeners are wired either way.
        boolean query = args == null || (!args.getBoolean("FIX", false) && !args.getBoolean("DELETE", false));
        options.setVisibility(query ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewIds.btn_vote_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMode("FIX");
            }
        });
        rootView.findViewById(ViewIds.btn_vote_revoke).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMode("DELETE");
            }
        });
    }

    private void openMode(String mode) {
        // The new page gets the same meeting keys plus the mode flag as true, so its
        // showOptionButtons hides the buttons and its setDetailData passes FIX to fill.
        Bundle bundle = new Bundle();
        bundle.putString("STOCK_ID", stockId);
        bundle.putString("MEETING_DATE", meetingDate);
        bundle.putString("ACCOUNT_NO", accountNo);
        bundle.putBoolean(mode, true);
        DormeNiaDetailFragment page = new DormeNiaDetailFragment();
        page.setArguments(bundle);
        // addToBackStack lets goBack pop back to this query page; the tag becomes
        // VoteMainDetailFIX or VoteMainDetailDELETE.
        getFragmentManager().beginTransaction().replace(getId(), page, "VoteMainDetail" + mode).addToBackStack(null).commit();
    }

    /** One text row per agenda item, with the vote cast on it. */
    public void setContent(ArrayList<TDCCMattersItem> agendaObj, LinearLayout llayoutMatters) {
        for (TDCCMattersItem item : agendaObj) {
            TextView row = new TextView(activity);
            String vote = item.getVOTE_DESC();
            // The vote description follows two spaces only when present: DESCRIBE A with VOTE_DESC
            // B gives "A  B"; an empty list adds no rows.
            row.setText(item.getDESCRIBE() + (vote != null && vote.length() > 0 ? "  " + vote : ""));
            llayoutMatters.addView(row);
        }
    }

    /** The elections (director, supervisor) under the agenda. */
    protected void showCandidate() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_vote_matters_context);
        try {
            // A missing ELECTION_FN_DESC or CANDIDATE throws while the arguments are built, before
            // that election is added: a bad director block drops both elections, a bad supervisor
            // block keeps the director's. Only the director block gets the divider, so it sits
            // between the two.
            addElection("董事", directorData == null ? "無選舉" : directorData.getString("ELECTION_FN_DESC"), layout,
                    directorData == null ? null : parseCandidates(directorData.getJSONArray("CANDIDATE")), true);
            addElection("監察人", supervisorData == null ? "無選舉" : supervisorData.getString("ELECTION_FN_DESC"), layout,
                    supervisorData == null ? null : parseCandidates(supervisorData.getJSONArray("CANDIDATE")), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One election: its title and kind ("董事：累積投票"), then one row per candidate with the votes
     * given; divider puts a line under it.
     */
    protected void addElection(String title, String fnDesc, LinearLayout layout, ArrayList<CandidateItem> candidates,
                               boolean divider) {
        TextView head = new TextView(activity);
        head.setText(title + "：" + fnDesc);
        layout.addView(head);
        if (candidates != null) {
            for (CandidateItem c : candidates) {
                TextView row = new TextView(activity);
                String votes = c.getWEIGHTED_VOTES();
                // The masked ID is shown when it is non-empty, otherwise the account number.
                String id = c.getID_NO_MASK().length() > 0 ? c.getID_NO_MASK() : c.getACCOUNT_NO();
                row.setText(c.getCANDIDATE_TYPE_DESC() + " " + c.getNAME() + " " + id
                        + (votes != null && votes.length() > 0 ? "  " + WeightFormat.getNewFormat(votes) : ""));
                layout.addView(row);
            }
        }
        if (divider) {
            View line = new View(activity);
            line.setBackgroundColor(0xFFCCCCCC);
            layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** The candidates of a CANDIDATE array, with the votes given to each. */
    protected ArrayList<CandidateItem> parseCandidates(JSONArray candidateArray) {
        ArrayList<CandidateItem> items = new ArrayList<CandidateItem>();
        for (int i = 0; i < candidateArray.length(); i++) {
            JSONObject e = candidateArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped, and missing fields become "".
            if (e == null) {
                continue;
            }
            CandidateItem item = new CandidateItem();
            item.setCANDIDATE_TYPE(e.optString("CANDIDATE_TYPE", ""));
            item.setCANDIDATE_TYPE_DESC(e.optString("CANDIDATE_TYPE_DESC", ""));
            item.setACCOUNT_NO(e.optString("ACCOUNT_NO", ""));
            item.setIDENTITY_TYPE(e.optString("IDENTITY_TYPE", ""));
            item.setIDENTITY_TYPE_DESC(e.optString("IDENTITY_TYPE_DESC", ""));
            item.setNAME(e.optString("NAME", ""));
            item.setID_NO(e.optString("ID_NO", ""));
            item.setID_NO_SEQ(e.optString("ID_NO_SEQ", ""));
            item.setID_NO_MASK(e.optString("ID_NO_MASK", ""));
            item.setAGENCY_NAME(e.optString("AGENCY_NAME", ""));
            item.setWEIGHTED_VOTES(e.optString("WEIGHTED_VOTES", ""));
            items.add(item);
        }
        return items;
    }

    /** The outcome of a vote or revocation in place of the detail; the button goes back. */
    protected void showResult(String title, String stateText, String result, String buttonText) {
        // The detail block may be absent and is then left alone; the result layout and its four
        // views must exist.
        View detail = rootView.findViewById(ViewIds.layout_detail_content);
        if (detail != null) {
            detail.setVisibility(View.GONE);
        }
        rootView.findViewById(ViewIds.layout_vote_result).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(ViewIds.tv_result_title)).setText(title);
        ((TextView) rootView.findViewById(ViewIds.tv_result_state)).setText(stateText);
        ((TextView) rootView.findViewById(ViewIds.tv_result_message)).setText(result);
        TextView button = (TextView) rootView.findViewById(ViewIds.btn_result);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }
}
