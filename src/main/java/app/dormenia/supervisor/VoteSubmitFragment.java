/*
 * Shows the agenda of one meeting account and records a vote for each item. onCreate takes the
 * stock id, meeting date and account from the arguments. onCreateView then hides the confirm
 * button and sends TDCC005 with these values. A successful reply fills the title, the account
 * fields, the meeting info and the agenda rows, and only then shows the confirm button. Each row's
 * button writes its current choice into voteData's vote object under the item number.
 * VoteConfirmFragment later reads that object, and these code and label arrays, to build its
 * summary.
 */
package app.dormenia.supervisor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.requestdata.TDCC005;
import com.drateto.securities.vote.responsedata.TDCC005Data;
import com.drateto.securities.vote.tel.BaseRSTel;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The first page of casting (or, with FIX, changing) the votes of a meeting: the agenda items,
 * each voted by tapping its button through 承認 / 反對 / 棄權. Next goes to the supervisor
 * election when the meeting has one, to the confirmation otherwise.
 */
public class VoteSubmitFragment extends DormeNiaBaseFragment {
    /**
     * Parallel arrays: the code and label at the same index belong together, and both fragments
     * rely on this pairing. The button cycles through them in index order, A → O → W → A.
     */
    static final String[] VOTE_CODES = {"A", "O", "W"};
    static final String[] VOTE_DESCS = {"承認", "反對", "棄權"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are set before super.onCreate runs; a missing key gives "", and no arguments
        // at all leaves the fields untouched.
        if (getArguments() != null) {
            stockId = getArguments().getString("STOCK_ID", "");
            meetingDate = getArguments().getString("MEETING_DATE", "");
            accountNo = getArguments().getString("ACCOUNT_NO", "");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.elec_vote_main_detail, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setHeaderTitle(getArguments() != null && getArguments().getBoolean("FIX", false) ? "修改投票" : "投票");
        initHeader();
        rootView.findViewById(ViewIds.layout_vote_select).setVisibility(View.GONE);
        // The confirm button stays hidden until the detail reply arrives, so next cannot run
        // before the agenda rows exist.
        showConfirmButton(false, null);
        requestDetail();
        return rootView;
    }

    @Override
    protected void requestDetail() {
        TDCC005 tdcc = new TDCC005();
        tdcc.setSTOCK_ID(stockId);
        tdcc.setMEETING_DATE(meetingDate);
        tdcc.setACCOUNT_NO(accountNo);
        sendRequest("005", requestHelper.getAllRequestData("TDCC005", requestHelper.getTDCC005RequestData(tdcc)));
    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        super.onRSFinish(rs);
        // A failed or unrelated reply leaves the page without the confirm button.
        if (rs.getTelName().equals("TDCC005") && rs.isSuccess()) {
            TDCC005Data data = new TDCC005Data(rs.jsonObj.toString());
            setDetailData(data);
            titleView = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_title);
            titleView.setText(data.getTitle());
            accountNameView.setText(data.getAccountName());
            accountNoView.setText(data.getAccountNo());
            weightedVotesView.setText(com.drateto.securities.vote.util.WeightFormat.getNewFormat(data.getWeightedVotes()));
            showMeetingInfo();
            showMatters();
            showConfirmButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goNext();
                }
            });
        }
    }

    /** Agenda rows whose button cycles through the vote choices; a fix starts from the votes cast. */
    @Override
    public void setContent(ArrayList<TDCCMattersItem> agendaObj, LinearLayout llayoutMatters) {
        for (final TDCCMattersItem item : agendaObj) {
            LinearLayout row = (LinearLayout) activity.getLayoutInflater()
                    .inflate(LayoutRes.elec_vote_main_detail_item, null);
            ((TextView) row.findViewById(ViewIds.tv_detail_item_text)).setText(item.getDESCRIBE());
            final Button button = (Button) row.findViewById(ViewIds.btn_detail_item_vote);
            // Index 0 (承認) is the default when the item has no recorded code or an unknown one. An
            // item already voted "W" starts at index 2.
            int start = 0;
            for (int i = 0; i < VOTE_CODES.length; i++) {
                if (VOTE_CODES[i].equals(item.getVOTE_CODE())) {
                    start = i;
                }
            }
            // Calling this at build time gives every shown item an entry in the vote object, even
            // if the user never taps its button.
            setMatterVote(item, button, start);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the current index; (2 + 1) % 3 = 0 wraps 棄權 back to 承認.
                    int index = (Integer) button.getTag();
                    setMatterVote(item, button, (index + 1) % VOTE_CODES.length);
                }
            });
            llayoutMatters.addView(row);
        }
    }

    /**
     * The tag is set first so the click handler reads the new index. put replaces the value under
     * the same ITEM_NO, so each item keeps a single code.
     */
    private void setMatterVote(TDCCMattersItem item, Button button, int index) {
        button.setTag(index);
        button.setText(VOTE_DESCS[index]);
        try {
            voteData.getJSONObjectVote().put(item.getITEM_NO(), VOTE_CODES[index]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goNext() {
        // A non-null supervisor object opens the supervisor election. addToBackStack lets back
        // return to this agenda page; otherwise the inherited onContinue runs.
        if (voteData.getJSONObjectSupervisor() != null) {
            SupervisorVoteFragment page = new SupervisorVoteFragment();
            getFragmentManager().beginTransaction().replace(getId(), page, "VoteMainDetailSupervisor").addToBackStack(null).commit();
        } else {
            onContinue();
        }
    }
}
