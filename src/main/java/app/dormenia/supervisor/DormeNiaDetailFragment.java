/*
 * Shows one account's electronic-vote record for a stock meeting and, depending on the arguments,
 * lets the user revoke that vote or go on to amend it. onCreate reads the identifiers and mode
 * flags, and onCreateView sets the header, sends the TDCC005 detail request and wires the mode's
 * buttons. The reply arrives in onRSFinish, which renders it through showDetail, and showDetail
 * chains inherited display helpers ending with the agenda and candidate rows. Revocation packs the
 * current votes into JSON, hashes it with SHA1 and sends a TDCC006 request, and a successful reply
 * is shown as a result page.
 */
package app.dormenia.supervisor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.requestdata.TDCC005;
import com.drateto.securities.vote.requestdata.TDCC006;
import com.drateto.securities.vote.responsedata.TDCC005Data;
import com.drateto.securities.vote.responsedata.TDCC006Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.SHA1;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.dormenia.R;

/**
 * DormeNiaDetailFragment
 * 電子投票明細
 */

public class DormeNiaDetailFragment extends DormeNiaBaseFragment {

    /**
     * Serves as the telegram name passed to getAllRequestData and, with "TDCC" stripped, as the AP
     * number, so "TDCC005" is sent as "005".
     */
    private String requestType = "TDCC005";
    /**
     * When both flags are true, delete mode wins: its title is applied last and its branch is
     * tested first when wiring buttons.
     */
    private boolean deleteMode = false;
    private boolean fixMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate runs; missing boolean keys default to
        // false, which gives the plain query-record mode.
        if (getArguments() != null) {
           stockId = getArguments().getString("STOCK_ID");
            meetingDate = getArguments().getString("MEETING_DATE");
            accountNo = getArguments().getString("ACCOUNT_NO");
            deleteMode = getArguments().getBoolean("DELETE", false);
            fixMode = getArguments().getBoolean("FIX", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before super.onCreateView is called, so the superclass call runs
        // with this layout already in place.
        rootView = inflater.inflate(R.layout.elec_vote_main_detail, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        String buttonText = ACCInfo.getMessage("DORMENIA_QUERY_RECORD_TEXT");

        if(fixMode == true){
            buttonText = ACCInfo.getMessage("DORMENIA_FIX_CONTEXT_TEXT");
        }
        // This check comes after the fix check so that the revocation title overrides the fix
        // title.
        if(deleteMode == true){
            buttonText = ACCInfo.getMessage("DORMENIA_REVOCATION_TEXT");
        }
        setHeaderTitle(buttonText);

        initHeader();

        // The screen is only filled once the reply reaches onRSFinish, so the views below are set
        // up in the meantime.
        requestDetail();
        showConfirmButton(false, null);


        LinearLayout detailTitle = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_title);

        LinearLayout detailState = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_state);
        LinearLayout candidateAndAgendas = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_title_vote);
        // titleView is a field read later by showDetail, so it must be bound here before the
        // detail reply is rendered.
        titleView = (TextView) rootView
                .findViewById(R.id.tv_vote_detail_title);

        View selectVote = rootView
                .findViewById(R.id.layout_vote_select);
        // This screen only displays an existing vote, so the vote-selection area is hidden in
        // every mode.
        selectVote.setVisibility(View.GONE);

        if(deleteMode){
            LinearLayout btnDelete = (LinearLayout) rootView
                    .findViewById(R.id.layout_vote_delete);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(deleteListener);
        }else if(fixMode){
            // In fix mode a confirm/cancel pair is shown, and cancel just navigates back without
            // sending anything.
            LinearLayout btnConfirmFixView = (LinearLayout) rootView.findViewById(R.id.layout_vote_confirm_fix_view);
            btnConfirmFixView.setVisibility(View.VISIBLE);
            LinearLayout btnConfirmFix = (LinearLayout)btnConfirmFixView.findViewById(R.id.layout_vote_confirm_fix);
            btnConfirmFix.setOnClickListener(confirmFixListener);

            LinearLayout btnConfirmCancel = (LinearLayout)btnConfirmFixView.findViewById(R.id.layout_vote_confirm_cancel);
            btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        return rootView;
    }

    private View.OnClickListener confirmFixListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabling the view first stops a second tap from committing another transaction.
            v.setEnabled(false);
            // FIX is set to true so VoteSubmitFragment receives the same stock, meeting and
            // account along with the fix flag; DELETE is not carried over.
            Bundle extra = createArguments(true);
            Fragment fragment;
            fragment = new VoteSubmitFragment();
            fragment.setArguments(extra);

            FragmentTransaction supportFragmentManager = getFragmentManager().beginTransaction();
            // Replacing the container that hosts this fragment, and adding the transaction to the
            // back stack, lets the back key return to this detail page.
            supportFragmentManager.replace(getId(), fragment, "VoteMainDetailVote");
            supportFragmentManager.addToBackStack("VoteMainDetailVote");
            supportFragmentManager.commit();
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The button stays disabled while the revocation request is built and sent.
            v.setEnabled(false);
            sendRevocation();
        }
    };

    private Bundle createArguments(Boolean fix) {
        Bundle bundle = new Bundle();
        bundle.putString("STOCK_ID", stockId);
        bundle.putString("MEETING_DATE", meetingDate);
        bundle.putString("ACCOUNT_NO", accountNo);
        bundle.putBoolean("FIX", fix);
        return bundle;
    }

    @Override
    protected void requestDetail() {
        // The query is keyed by stock, meeting date and account, all taken from the fragment
        // arguments.
        TDCC005 tdcc = new TDCC005();
        tdcc.setSTOCK_ID(stockId);
        tdcc.setMEETING_DATE(meetingDate);
        tdcc.setACCOUNT_NO(accountNo);
        String requestVoteData = requestHelper.getTDCC005RequestData(tdcc);

        String requestData = requestHelper.getAllRequestData(requestType, requestVoteData);
        String apNo = requestType.replace("TDCC", "");
        sendRequest(apNo, requestData);
    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        dismissProgress();
        // Only replies whose returnCode is "0000" are handled; any other code or telegram name
        // just dismisses the progress indicator.
        if (rs.getTelName().equals("TDCC006") && rs.returnCode.equals("0000")) {
            TDCC006Data data = new TDCC006Data(rs.jsonObj.toString());
            String strTitle = "撤銷投票結果";
            String stateText = ACCInfo.getMessage("DORMENIA_STATU_CONTEXT_TEXT");
            // The "{0}" placeholder in the status template is filled with the revocation wording.
            stateText = stateText.replace("{0}", "撤銷");
            String strVoteResult = data.getMessage();
            String buttonText = "繼續投票清單";
            showResult(strTitle, stateText, strVoteResult, buttonText);
        } else if (rs.getTelName().equals("TDCC005") && rs.returnCode.equals("0000")) {
            // The parsed reply is passed to setDetailData before showDetail draws the page from
            // it.
            TDCC005Data detailData = new TDCC005Data(rs.jsonObj.toString());
            setDetailData(detailData);
            showDetail(detailData);
        }
    }

    @Override
    public void setContent(ArrayList<TDCCMattersItem> agendaObj, LinearLayout llayoutMatters) {
        // Builds one row per agenda item. A row with a non-empty VOTE_DESC shows it as a disabled
        // button. When VOTE_DESC is null or "", the button is made INVISIBLE, so it keeps its
        // space and the rows stay aligned.
        LinearLayout layout[] = new LinearLayout[agendaObj.size()];
        for (int i = 0; i < agendaObj.size(); i++) {
            layout[i] = (LinearLayout) activity.getLayoutInflater()
                    .inflate(R.layout.elec_vote_main_detail_item,
                            null);
            TextView describeView = (TextView) layout[i]
                    .findViewById(R.id.tv_detail_item_text);
            describeView.setText(agendaObj.get(i).getDESCRIBE());

            Button btnVote = (DratetoButton) layout[i]
                    .findViewById(R.id.btn_detail_item_vote);
            String votedString = agendaObj.get(i).getVOTE_DESC();
            if (votedString != null && !votedString.equals("")) {
                btnVote.setText(votedString);
                btnVote.setEnabled(false);
            } else {
                btnVote.setText("");
                btnVote.setVisibility(View.INVISIBLE);
            }
            llayoutMatters.addView(layout[i]);
        }
    }

    @Override
    protected void showCandidate() {

        // A header row with both its text and its button hidden is added first, and then the
        // director and supervisor sections follow, chosen by which election data is present.
        LinearLayout layout = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_vote_matters_context);

        LinearLayout tempLayout = new LinearLayout(activity);
        tempLayout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.elec_vote_main_detail_item, null);
        TextView describe = (TextView) tempLayout
                .findViewById(R.id.tv_detail_item_text);
        describe.setVisibility(View.GONE);
        DratetoButton votedDesc = (DratetoButton) tempLayout
                .findViewById(R.id.btn_detail_item_vote);
        votedDesc.setVisibility(View.GONE);
        layout.addView(tempLayout);

        // With no election data at all, both sections show the no-election text and receive no
        // candidate list.
        if (directorData == null && supervisorData == null) {

            addElection("董事", "無選舉", layout,
                    null, false);

            addElection("監察人", "無選舉", layout,
                    null, false);

        } else if (directorData != null && supervisorData == null) {
            // If parsing throws, any section already added stays on screen and the rest is skipped
            // after the stack trace is printed.
            try {

                describe.setVisibility(View.GONE);
                addElection("董事", directorData.getString("ELECTION_FN_DESC"), layout,
                        parseCandidates(directorData.getJSONArray("CANDIDATE")), false);

                addElection("監察人", "無選舉", layout, null, false);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (directorData == null && supervisorData != null) {

            addElection("董事", "無選舉", layout, null,
                    false);

            try {

                describe.setVisibility(View.GONE);
                addElection("監察人", supervisorData.getString("ELECTION_FN_DESC"), layout, parseCandidates(supervisorData.getJSONArray("CANDIDATE")),
                        false);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Only when both director and supervisor data exist does the director section get
                // true as its last argument; the supervisor section always gets false.
                describe.setText(directorData.getString("DESCRIBE"));
                addElection("董事", directorData.getString("ELECTION_FN_DESC"), layout,
                        parseCandidates(directorData.getJSONArray("CANDIDATE")), true);

                addElection("監察人", supervisorData.getString("ELECTION_FN_DESC"), layout,
                        parseCandidates(supervisorData.getJSONArray("CANDIDATE")), false);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Send Revocation
     */
    private void sendRevocation() {

        TDCC006 TDCC006 = new TDCC006();

        // The card data is needed to build the request; without it the user is told no certificate
        // was found and nothing is sent.
        String cardData = getCardData();



        if (cardData.equals("")) {
            showMessage(ACCInfo.getMessage("CA_NOT_FOUND"));
            return;
        }


        JSONObject voteMattersObject = new JSONObject();
        // JSON errors are only printed, so the request still goes out with whatever keys were put
        // before the failure.
        try {
            voteMattersObject.put("STOCK_ID", stockId);
            voteMattersObject.put("MEETING_DATE", meetingDate);
            voteMattersObject.put("ACCOUNT_NO", accountNo);
            voteMattersObject.put("MATTER", voteMatters.getJSONObjectVote());
            voteMattersObject.put("DIRECTOR", directorVote);
            voteMattersObject.put("SUPERVISOR", supervisorVote);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String voteMattersObjectSHA;
        try {
            // The digest is computed over this exact JSON string, and an empty string is sent as
            // the digest if hashing fails.
            voteMattersObjectSHA = SHA1.getResult(voteMattersObject.toString());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e1) {
            e1.printStackTrace();
            voteMattersObjectSHA = "";
        }
        // The header uses the session ID from requestHelper, the same helper that built the detail
        // request.
        TDCC006.setHeader(activity, "TDCC006", requestHelper.getSessionID());
        TDCC006.setData("N", cardData, voteMattersObject, voteMattersObjectSHA);

        TDCC006.setAllData();
        // As with the detail request, the AP number is the telegram name without "TDCC", here
        // "006".
        sendRequest("TDCC006".replace("TDCC", ""), TDCC006.jsonObj.toString());

    }


    public void showDetail(TDCC005Data detailData) {

        TextView state = (TextView) rootView
                .findViewById(R.id.tv_detail_state);

        String last_vote_time_text = ACCInfo
                .getMessage("DORMENIA_LAST_VOTE_TIME_TEXT");
        state.setText(last_vote_time_text + detailData.getLastVoteTime());

        titleView.setText(detailData.getTitle());

        accountNameView.setText(detailData
                .getAccountName());

        accountNoView.setText(detailData.getAccountNo());
        // The weighted votes are first shown from getWeightedVotes and then replaced below by
        // MATTER_VOTE_AMOUNT when that value is non-empty.
        weightedVotesView.setText(WeightFormat.getNewFormat(detailData.getWeightedVotes()));


        if(detailData!=null){
            if(detailData.getMATTER_VOTE_AMOUNT()!=null && !detailData.getMATTER_VOTE_AMOUNT().equals("")){
                weightedVotesView.setText(WeightFormat.getNewFormat(detailData.getMATTER_VOTE_AMOUNT()));
            }
        }

        showMeetingInfo();
        showWeightInfo();

        //判斷是否顯示重複投票文字

        TextView duplicateTv =(TextView) rootView
                .findViewById(R.id.tv_duplicate);
        // duplicateText is a static field of VoteBaseFragment, so its value is shared across
        // fragments and shown here whenever it is non-empty.
        if(VoteBaseFragment.duplicateText!= null && !VoteBaseFragment.duplicateText.equals("")){
            duplicateTv.setVisibility(View.VISIBLE);
            duplicateTv.setText(VoteBaseFragment.duplicateText);
        }else{
            duplicateTv.setVisibility(View.GONE);
        }

        // These helpers fill the page in this order, finishing with the candidate rows and the
        // option buttons.
        showVoteState();
        showVoteNotice();
        showMatters();
        showElectionInfo();
        showCandidate();
        showOptionButtons();

        LinearLayout detailOptionTextLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_option_text);

        // The option text is always shown, and in delete mode its wording is replaced with the
        // revocation notice.
        detailOptionTextLayout.setVisibility(View.VISIBLE);


        if (deleteMode) {
            TextView detailOptionText = (TextView) detailOptionTextLayout.findViewById(R.id.tv_option_text);
            detailOptionText.setText(ACCInfo.getMessage("DORMENIA_DELETE_OPTION_TEXT"));
        }
    }

}
