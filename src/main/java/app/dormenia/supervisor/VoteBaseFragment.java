package app.dormenia.supervisor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.ViewIds;
import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.object.VoteData;
import com.drateto.securities.vote.requestdata.TDCC008;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.VoteRequestHelper;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.PropertyLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Base of the e-vote (TDCC shareholder vote) pages: the shared VoteData, the page header (title,
 * back, next), the account block, the requests to the vote service (sendRequest: the telegram
 * JSON POSTed to VOTE_URL + "TDCC" + number, answered in onRSFinish on the main thread) and the
 * candidate helpers the election pages share.
 */
public class VoteBaseFragment extends Fragment {
    /** Identity types in the order of the identity list dialog (自然人, 法人, 法人代表人, 外國...). */
    static final String[] IDENTITY_TYPES = {"N", "J", "R", "FN", "FJ", "FR"};
    static final String[] IDENTITY_TYPE_DESCS = {"自然人", "法人", "法人代表人", "外國自然人", "外國法人", "外國法人代表人"};

    /** The service's notice that this account has voted before (shown on the detail page). */
    public static String duplicateText = "";

    protected Activity activity;
    protected View rootView;
    protected VoteData voteData;
    protected VoteRequestHelper requestHelper = new VoteRequestHelper();
    protected Properties messageProperties = new Properties();
    protected boolean isFix = false;
    protected boolean hasSavedCandidates = false;
    protected Dialog listDialog;
    protected View nextButton;
    protected TextView headerTitleText;
    protected TextView voteTitleText;
    protected TextView meetingDateText;
    protected TextView accountNameText;
    protected TextView accountNoText;
    protected TextView accountWeightVotesText;
    private Dialog progressDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
        voteData = VoteData.getInstance();
        if (activity != null) {
            messageProperties = PropertyLoader.loadMessages(activity);
        }
    }

    /** Subclasses inflate rootView first; this finds the header of it and returns it. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            return null;
        }
        headerTitleText = (TextView) rootView.findViewById(ViewIds.tv_vote_header_title);
        nextButton = rootView.findViewById(ViewIds.btn_vote_header_next);
        View back = rootView.findViewById(ViewIds.btn_vote_header_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        return rootView;
    }

    public void setHeaderTitle(String title) {
        if (headerTitleText != null) {
            headerTitleText.setText(title);
        }
    }

    /** Shows or hides the header's back and next buttons. */
    public void setupHeader(boolean showBack, boolean showNext) {
        View back = rootView.findViewById(ViewIds.btn_vote_header_back);
        if (back != null) {
            back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(showNext ? View.VISIBLE : View.GONE);
        }
    }

    /** The header's right button (a second action); a null listener leaves it as it was wired. */
    public void setRightButton(boolean visible, View.OnClickListener listener) {
        View right = rootView.findViewById(ViewIds.btn_vote_header_right);
        if (right == null) {
            return;
        }
        right.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (listener != null) {
            right.setOnClickListener(listener);
        }
    }

    /** The meeting's title and date over the election. */
    protected void showVoteTitle() {
        if (voteTitleText != null) {
            voteTitleText.setText(voteData.getTitle());
        }
        if (meetingDateText != null) {
            meetingDateText.setText(voteData.getMeetingDate());
        }
    }

    /** The account block: name, number and the account's voting weight. */
    protected void showAccountInfo() {
        if (accountNameText != null) {
            accountNameText.setText(voteData.getAccountName());
        }
        if (accountNoText != null) {
            accountNoText.setText(voteData.getAccountNo());
        }
        if (accountWeightVotesText != null) {
            accountWeightVotesText.setText(WeightFormat.getNewFormat(voteData.getWeightedVotes()));
        }
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(activity)
                .setTitle(messageProperties.getProperty("MSG_NOTIFICATION", "提示"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens a candidate's experience document: with askFirst the shareholder confirms leaving the
     * app first, otherwise the viewer opens at once.
     */
    protected void showExperience(final String url, String title, boolean askFirst) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (askFirst) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(url)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl(url);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            openUrl(url);
        }
    }

    private void openUrl(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException e) {
            showMessage(url);
        }
    }

    public void goBack() {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (activity instanceof IFunction) {
            ((IFunction) activity).goBack();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    protected void showProgress() {
        if (progressDialog == null && activity != null) {
            progressDialog = new AlertDialog.Builder(activity).setMessage("...").setCancelable(false).create();
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgress();
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** The vote service's address (config VOTE_URL). */
    protected String getVoteUrl() {
        Properties config = activity == null ? new Properties() : PropertyLoader.loadConfig(activity);
        return config.getProperty("VOTE_URL", "https://evote.drateto.com/evote/");
    }

    /**
     * POSTs a request (apNo "005" for TDCC005, ...) and hands the reply to onRSFinish on the main
     * thread; a failed connection comes back as a reply with returnCode "9999".
     */
    protected void sendRequest(String apNo, String requestData) {
        final String telName = "TDCC" + apNo;
        showProgress();
        HttpRequest request = new HttpRequest(getVoteUrl() + telName, new HttpCallback() {
            @Override
            public void onResult(HttpResult result) {
                deliver(new BaseRSTel(telName, result.data));
            }

            @Override
            public void onError(int code, String message) {
                BaseRSTel rs = new BaseRSTel(telName, null);
                rs.returnMsg = message == null ? String.valueOf(code) : message;
                deliver(rs);
            }
        });
        request.method = HttpRequest.POST;
        request.body = requestData.getBytes(StandardCharsets.UTF_8);
        new HttpTask(request).start();
    }

    private void deliver(final BaseRSTel rs) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    onRSFinish(rs);
                }
            }
        });
    }

    /** A reply of the vote service; the base ends the progress and shows a failure's message. */
    public void onRSFinish(BaseRSTel rs) {
        dismissProgress();
        if (!rs.isSuccess()) {
            showMessage(rs.getReturnMsg().length() > 0 ? rs.getReturnMsg() : rs.returnCode);
        }
    }

    /** The next page once the votes of this page are accepted: the confirmation. */
    protected void onContinue() {
        VoteConfirmFragment confirmPage = new VoteConfirmFragment();
        getFragmentManager().beginTransaction().replace(getId(), confirmPage, "VoteMainDetailConfirm").addToBackStack(null).commit();
    }

    /** Weights must add up to the available total only for the election kinds the service knows. */
    protected boolean isWeightCheckNeeded(String electionFnCode) {
        return "S".equals(electionFnCode) || "N".equals(electionFnCode) || "P".equals(electionFnCode);
    }

    /**
     * Applies the identity type chosen in the list (position in IDENTITY_TYPES): the tag of the
     * type text and of the ID field, and the agency (representative's company) field, which only
     * the representative types use.
     */
    void applyIdentityType(int position, String agencyName, TextView identityTypeText, EditText idEdit, EditText agencyEdit) {
        if (position < 0 || position >= IDENTITY_TYPES.length) {
            return;
        }
        identityTypeText.setTag(IDENTITY_TYPES[position]);
        idEdit.setTag(IDENTITY_TYPES[position]);
        boolean representative = position == 2 || position == 5;
        agencyEdit.setEnabled(representative);
        agencyEdit.setText(representative ? agencyName : "");
    }

    /** Copies a filled-in row into candidate. */
    protected void fillCandidateItem(VoteRow row, CandidateItem candidate) {
        candidate.setACCOUNT_NO(getInputText(row.accountNoEdit, ""));
        candidate.setID_NO(getInputText(row.idEdit, ""));
        candidate.setNAME(getInputText(row.nameEdit, ""));
        candidate.setAGENCY_NAME(getInputText(row.agencyEdit, ""));
        candidate.setCANDIDATE_TYPE(tagOf(row.candidateTypeText));
        candidate.setCANDIDATE_TYPE_DESC(row.candidateTypeText == null ? "" : row.candidateTypeText.getText().toString());
        candidate.setIDENTITY_TYPE(tagOf(row.identityTypeText));
        candidate.setIDENTITY_TYPE_DESC(row.identityTypeText == null ? "" : row.identityTypeText.getText().toString());
        candidate.setWEIGHTED_VOTES(getInputText(row.votesEdit, "0"));
    }

    private static String tagOf(View v) {
        return v == null || v.getTag() == null ? "" : v.getTag().toString();
    }

    /** Appends candidate, with its own votes, to the submitted vote array. */
    protected void addCandidateJson(JSONArray json, CandidateItem candidate) {
        json.put(toJson(candidate));
    }

    static JSONObject toJson(CandidateItem candidate) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ID_NO", candidate.getID_NO());
            obj.put("ACCOUNT_NO", candidate.getACCOUNT_NO());
            obj.put("NAME", candidate.getNAME());
            obj.put("CANDIDATE_TYPE", candidate.getCANDIDATE_TYPE());
            obj.put("IDENTITY_TYPE", candidate.getIDENTITY_TYPE());
            obj.put("AGENCY_NAME", candidate.getAGENCY_NAME());
            obj.put("WEIGHTED_VOTES", candidate.getWEIGHTED_VOTES());
            obj.put("ID_NO_SEQ", candidate.getID_NO_SEQ());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /** The field's text, or defaultText when it is empty. */
    protected String getInputText(EditText edit, String defaultText) {
        if (edit == null || edit.getText() == null) {
            return defaultText;
        }
        String text = edit.getText().toString().trim();
        return text.length() == 0 ? defaultText : text;
    }

    /** entry's text under key; "" when it is missing or JSON null. */
    protected String getJsonString(JSONObject entry, String key) throws JSONException {
        if (!entry.has(key) || entry.isNull(key)) {
            return "";
        }
        return entry.getString(key);
    }

    /**
     * Asks the service (TDCC008) to check the candidates that got votes; with none, the page goes
     * on at once. The reply reaches the page's onRSFinish, which calls compareCandidates.
     */
    protected void checkCandidates(ArrayList<CandidateItem> items) {
        JSONArray candidates = new JSONArray();
        String electionType = "";
        if (items != null) {
            for (CandidateItem item : items) {
                String votes = item.getWEIGHTED_VOTES();
                if (votes != null && votes.length() > 0 && !votes.equals("0")) {
                    candidates.put(toJson(item));
                    electionType = item.getCANDIDATE_TYPE();
                }
            }
        }
        if (candidates.length() == 0) {
            onContinue();
            return;
        }
        TDCC008 tdcc = new TDCC008();
        tdcc.setHeader(activity, "TDCC008", requestHelper.getSessionID());
        tdcc.setData(voteData.getStockId(), voteData.getMeetingDate(), electionType, candidates);
        tdcc.setAllData();
        sendRequest("008", tdcc.jsonObj.toString());
    }

    /**
     * Matches each voted candidate of votes against the register's list (by ID, or account number
     * when no ID was given, and name). Unknown candidates are named in a message and the page
     * stays; otherwise the register's ID_NO_SEQ goes into the votes, the matched items into
     * confirmed (original keeps what was entered) and the page goes on.
     */
    protected void compareCandidates(ArrayList<CandidateItem> list, ArrayList<CandidateItem> original,
                                     ArrayList<CandidateItem> confirmed, JSONArray votes) {
        StringBuilder unknown = new StringBuilder();
        ArrayList<CandidateItem> matched = new ArrayList<CandidateItem>();
        if (votes != null) {
            for (int i = 0; i < votes.length(); i++) {
                JSONObject vote = votes.optJSONObject(i);
                if (vote == null) {
                    continue;
                }
                String w = vote.optString("WEIGHTED_VOTES", "");
                if (w.length() == 0 || w.equals("0")) {
                    continue;
                }
                CandidateItem found = null;
                for (CandidateItem c : list) {
                    boolean sameKey = vote.optString("ID_NO", "").length() > 0
                            ? vote.optString("ID_NO", "").equalsIgnoreCase(c.getID_NO())
                            : vote.optString("ACCOUNT_NO", "").equals(c.getACCOUNT_NO());
                    if (sameKey && vote.optString("NAME", "").equals(c.getNAME())) {
                        found = c;
                        break;
                    }
                }
                if (found == null) {
                    unknown.append(unknown.length() > 0 ? "、" : "").append(vote.optString("NAME", ""));
                } else {
                    try {
                        vote.put("ID_NO_SEQ", found.getID_NO_SEQ());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    found.setWEIGHTED_VOTES(w);
                    matched.add(found);
                }
            }
        }
        if (unknown.length() > 0) {
            showMessage("候選人資料有誤：" + unknown);
            return;
        }
        if (confirmed != null) {
            confirmed.clear();
            confirmed.addAll(matched);
        }
        if (original != null && original.isEmpty() && list != null) {
            original.addAll(list);
        }
        onContinue();
    }
}
