/*
 * Drives the supervisor-election ballot screen. It reads the supervisor JSON and the account's
 * weighted votes from voteData, and sets the available weight to weighted votes times the seat
 * count. It then builds one vote row per listed candidate (code "S") or one blank entry row per
 * seat (codes "N" and "P"). Vote fields feed recalculateTotals through text watchers, and buttons
 * tagged 0 to 3 route through onClick to select-all, even split, forfeit and next. Next checks the
 * row count, writes the ballot into voteData, checks the weight total and then calls
 * checkCandidates. When the user comes back with saved candidates, onResume restores the rows.
 */
package app.dormenia.supervisor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.responsedata.TDCC008Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.variable.utility.NumberUtils;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.function.ColorRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.StringRes;
import com.drateto.function.ViewIds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupervisorVoteFragment extends VoteBaseFragment implements View.OnClickListener {

    /**
     * Inflated row views, sized to the candidate count for code S or to the seat count for N and
     * P; recreated each time rows are built.
     */
    private LinearLayout[] candidateViews;
    /**
     * Working candidate list. It is parsed from the supervisor JSON, or copied from voteData when
     * returning from a later page, and onResume restores rows from it.
     */
    private ArrayList<CandidateItem> candidateItems;
    private JSONObject supervisorJson = null;
    private TextView voteMatterText, directorDescText, fnDescText, chairmanDescText, weightsVoteText, weightVotesDoneText, weightVotesNotText;
    /**
     * Seat count from CHAIRMAN_COUNT. It caps how many rows may carry votes and sets how many
     * entry rows N and P get.
     */
    private int chairmanCount = 0;
    /**
     * Available weight as a decimal string, weightedVotes times the seat count; for example "1000"
     * and 3 seats give "3000". Every total is measured against it.
     */
    private String totalWeight = "0";
    /**
     * True means the next press of the select-all button checks every row; false means the next
     * press clears them.
     */
    private boolean selectAllState = true;
    private String electionFnCode = "";
    /**
     * Set only when validateVoteCount succeeds; averageVote uses it as the divisor.
     */
    private int selectedCount = 0; //選取的項目數
    private String weightedVotes = "";
    private String chtExperienceUrl = "";
    private String engExperienceUrl = "";
    /**
     * One entry per tracked row, in display order. Every total, validation and collection loop
     * walks this list.
     */
    private ArrayList<VoteRow> voteRows;
    private ArrayList<CandidateItem> originalCandidates;
    private ArrayList<CandidateItem> confirmedCandidates;

    /**
     * Attached to each row's checkbox, so a user click re-evaluates whether all rows are checked.
     * Calls to setChecked in code do not fire it.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            refreshSelectAllButton();
        }

    };

    private void refreshSelectAllButton() {
        int checkedCount = 0;
        for (int i = 0; i < voteRows.size(); i++) {
            if (voteRows.get(i).checkBox.isChecked()) {
                checkedCount++;
            }
        }

        Button allChoice = (Button) rootView
                .findViewById(ViewIds.btn_choice);
        // With every row checked, the button switches to cancel. An empty row list also passes
        // this test, since 0 >= 0.
        if (checkedCount >= voteRows.size()) {
            selectAllState = false;
            allChoice.setText(getResources().getText(StringRes.vote_all_cancel));
        } else {
            selectAllState = true;
            allChoice.setText(getResources().getText(StringRes.vote_all_choice));
        }
    }

    /**
     * Recomputes the totals from the vote fields; a field counts only when it is non-empty and not
     * "0". Example: weight 3000 with entries 1000 and 2500 gives done 3500 and remaining -500,
     * which showTotals paints red. The select-all label here follows the number of filled rows,
     * not the checkboxes.
     */
    private void recalculateTotals() {
        String doneTotal = "0";
        String remainTotal = totalWeight;
        int filledCount = 0;

        for (int i = 0; i < voteRows.size(); i++) {
            EditText votes = voteRows.get(i).votesEdit;
            String voteText = null;

            if (votes.getText() != null
                    && !votes.getText().toString().equals("")
                    && !votes.getText().toString().equals("0")) {

                filledCount++;
                voteText = voteRows.get(i).votesEdit.getText().toString();
                if (!voteText.equals("") && !voteText.equals("0")) {
                    doneTotal = NumberUtils.add(
                            doneTotal, voteText);
                    remainTotal = NumberUtils.subtract(
                            remainTotal, voteText);
                }
            }
        }

        showTotals(doneTotal, remainTotal);

        Button allChoice = (Button) rootView
                .findViewById(ViewIds.btn_choice);
        if (filledCount >= voteRows.size()) {
            selectAllState = false;
            allChoice.setText(getResources().getText(StringRes.vote_all_cancel));
        } else {
            selectAllState = true;
            allChoice.setText(getResources().getText(StringRes.vote_all_choice));
        }
    }

    /**
     * Appends one candidate object to the ballot array. The votes argument, not the value stored
     * on the item, goes into WEIGHTED_VOTES. If a put fails, the partly filled object is still
     * appended.
     */
    private void putCandidateJson (JSONArray json, CandidateItem candidate, String votes) {
        JSONObject candidateObj = new JSONObject();
        try {
            candidateObj.put("ID_NO", candidate.getID_NO());
            candidateObj.put("ACCOUNT_NO", candidate.getACCOUNT_NO());
            candidateObj.put("NAME", candidate.getNAME());
            candidateObj.put("CANDIDATE_TYPE", candidate.getCANDIDATE_TYPE());
            candidateObj.put("IDENTITY_TYPE", candidate.getIDENTITY_TYPE());
            candidateObj.put("AGENCY_NAME", candidate.getAGENCY_NAME());
            candidateObj.put("WEIGHTED_VOTES", votes);
            candidateObj.put("ID_NO_SEQ", candidate.getID_NO_SEQ());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        json.put(candidateObj);
    }

    /**
     * Chooses how rows are restored after returning to this page. Codes other than S, N and P
     * leave the rows as they were built.
     */
    private void restoreVotesByCode() {
        if (electionFnCode.equals("S")) {
            restoreSupervisorVotes();
        } else if (electionFnCode.equals("N")) {
            fillCandidateRows();
        } else if (electionFnCode.equals("P")) {
            fillCandidateRows();
        }
    }

    /**
     * Copies the saved list from voteData into a new list. The CandidateItem objects themselves
     * are shared with voteData's list, not copied.
     */
    private void loadSupervisorCandidates() {
        ArrayList<CandidateItem> items = voteData
                .getArrayCandidateItemSupervisor();
        candidateItems = new ArrayList<CandidateItem>();
        for (int i = 0; i < items.size(); i++) {
            candidateItems.add((CandidateItem) items.get(i));
        }
    }

    /**
     * Each tracked row is reset to "0" and unchecked, then matched against candidateItems on
     * account number, ID, name and agency together. The first match with a non-empty, non-zero
     * WEIGHTED_VOTES supplies the field value; a match with zero votes lets the search continue.
     */
    private void restoreSupervisorVotes() {
        for (int i = 0; i < voteRows.size(); i++) {
            VoteRow row = voteRows.get(i);
            if (row.item == null)
                continue;

            String accountNo = row.item.getACCOUNT_NO();
            String idNo = row.item.getID_NO();
            String name = row.item.getNAME();
            String agencyName = row.item.getAGENCY_NAME();

            EditText votesEdit = (EditText) row.votesEdit;
            // Each setText here fires the row's watcher, so the totals are recomputed as values
            // are restored.
            votesEdit.setText("0");

            CheckBox checkBox = (CheckBox) row.checkBox;
            checkBox.setChecked(false);

            for (int j = 0; j < candidateItems.size(); j++) {
                if (accountNo.equals(candidateItems.get(j).getACCOUNT_NO())
                        && idNo.equals(candidateItems.get(j).getID_NO())
                        && name.equals(candidateItems.get(j).getNAME())
                        && agencyName.equals(candidateItems.get(j).getAGENCY_NAME())) {
                    String votes = candidateItems.get(j).getWEIGHTED_VOTES();
                    if (!votes.equals("") && !votes.equals("0")) {
                        checkBox.setChecked(false);
                        votesEdit.setText(votes);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Resets every entry row to a blank supervisor row of the natural-person type. It then copies
     * each candidate that has votes into the row with the same index, so a candidate at index 2
     * with empty votes leaves row 2 blank.
     */
    private void fillCandidateRows() {
        for (int i = 0; i < voteRows.size(); i++) {
            VoteRow row = voteRows.get(i);
            row.accountNoEdit.setText("");
            row.nameEdit.setText("");
            row.idEdit.setText("");
            row.idEdit.setTag("N");
            row.candidateTypeText.setText("監察人");
            row.candidateTypeText.setTag("S");
            row.identityTypeText.setText("自然人");
            row.identityTypeText.setTag("N");
            row.agencyEdit.setText("");
            row.agencyEdit.setEnabled(false);
            row.votesEdit.setText("");
            row.checkBox.setChecked(false);
            row.checkBox.setTag("N");
        }
        for (int i = 0; i < candidateItems.size(); i++) {
            String votes = candidateItems.get(i).getWEIGHTED_VOTES();
            if (!votes.equals("") && !votes.equals("0")) {
                VoteRow row = voteRows.get(i);
                row.accountNoEdit.setText(candidateItems.get(i).getACCOUNT_NO());
                row.nameEdit.setText(candidateItems.get(i).getNAME());
                row.idEdit.setText(candidateItems.get(i).getID_NO());
                row.candidateTypeText.setText(candidateItems.get(i).getCANDIDATE_TYPE_DESC());
                row.candidateTypeText.setTag(candidateItems.get(i).getCANDIDATE_TYPE());
                row.identityTypeText.setText(candidateItems.get(i).getIDENTITY_TYPE_DESC());
                row.identityTypeText.setTag(candidateItems.get(i).getIDENTITY_TYPE());
                row.agencyEdit.setText(candidateItems.get(i).getAGENCY_NAME());
                // After the reset the agency field stays disabled unless the candidate carries an
                // agency name.
                if (candidateItems.get(i).getAGENCY_NAME() != null && !candidateItems.get(i).getAGENCY_NAME().equals("")) {
                    row.agencyEdit.setEnabled(true);
                }
                row.votesEdit.setText(votes);
                row.checkBox.setChecked(false);
            }
        }
    }

    /**
     * Writes the ballot into voteData and returns its vote total as a string. For code S every
     * tracked row is included, with empty fields forced to "0"; entries 1000, empty and 2000 store
     * three objects and return "3000". For N and P only rows with a non-empty, non-zero entry
     * become new CandidateItems. Any other code stores an empty list and array and returns "0".
     */
    private String collectVotes() {
        JSONArray candidateJson = new JSONArray();
        ArrayList<CandidateItem> items = new ArrayList<CandidateItem>();
        String totalVotes = "0";
        if (electionFnCode.equals("S")) {
            for (int i = 0; i < voteRows.size(); i++) {

                EditText votes = voteRows.get(i).votesEdit;

                String voteText = null;

                if (votes.getText() != null
                        && !votes.getText().toString().equals("")) {
                    voteText = votes.getText().toString();
                } else {
                    // Writing "0" back into the field also fires its watcher, so the totals on
                    // screen match what is stored.
                    votes.setText("0");
                    voteText = "0";
                }

                CandidateItem candidate = voteRows.get(i).item;
                putCandidateJson(candidateJson, candidate, voteText);
                // The row's candidate is the same object held in candidateItems, so a later
                // restore from that list sees this value.
                candidate.setWEIGHTED_VOTES(voteText);
                items.add(candidate);

                totalVotes = NumberUtils.add(totalVotes,
                        voteText);
            }
        }else if(electionFnCode.equals("N") || electionFnCode.equals("P")){
            
            for (int i = 0; i < voteRows.size(); i++) {
                //未填寫投票權數者，移除
                EditText votes = voteRows.get(i).votesEdit;
                if (votes.getText() != null
                        && !votes.getText().toString().equals("") &&!votes.getText().toString().equals("0")) {
                    CandidateItem candidate = new CandidateItem();
                    fillCandidateItem(voteRows.get(i), candidate);
                    addCandidateJson(candidateJson, candidate);
                    items.add(candidate);
                    // The total sums only the filtered rows that were collected, so blank rows add
                    // nothing.
                    totalVotes = NumberUtils.add(totalVotes,
                            getInputText(voteRows.get(i).votesEdit, "0"));
                }
            }
        }

        // Both values are replaced as a whole. A later return to this page reads the list back
        // through loadSupervisorCandidates.
        voteData.setArrayCandidateItemSupervisor(items);
        voteData.setJSONArraySupervisorVote(candidateJson);
        return totalVotes;
    }

    /**
     * Sets every checkbox to the current select-all state, then flips the state and the button
     * label. setChecked does not fire checkClickListener, so the label is kept in step here
     * instead.
     */
    private void toggleSelectAll() {
        for (int i = 0; i < voteRows.size(); i++) {
            CheckBox checkBox = voteRows.get(i).checkBox;
            if (selectAllState) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        Button allChoice = (Button) rootView
                .findViewById(ViewIds.btn_choice);
        if (selectAllState) {
            selectAllState = false;

            allChoice.setText(getResources().getText(StringRes.vote_all_cancel));
        } else {
            selectAllState = true;
            allChoice.setText(getResources().getText(StringRes.vote_all_choice));
        }
    }

    /**
     * Gives each checked row the even share and blanks the others. Each setText fires
     * recalculateTotals, and the final showTotals then shows the whole weight as used with none
     * left.
     */
    private void applyAverageVotes(String averageVotes) {
        for (int i = 0; i < voteRows.size(); i++) {
            if (voteRows.get(i).checkBox.isChecked()) {
                voteRows.get(i).votesEdit.setText(averageVotes);
            } else {
                voteRows.get(i).votesEdit.setText("");
            }
        }

        showTotals(totalWeight, "0");
    }

    /**
     * Formats and shows both totals, then colours the remaining total red when it is below zero
     * and blue otherwise. If Long.parseLong cannot read the remaining string, the error is logged
     * and the colour stays as it was.
     */
    private void showTotals(String doneTotal, String remainTotal) {
        String newDoneTotal = WeightFormat.getNewFormat(doneTotal);
        String newRemainTotal = WeightFormat.getNewFormat(remainTotal);
        weightVotesDoneText.setText(newDoneTotal);
        weightVotesNotText.setText(newRemainTotal);
        try {
            if (Long.parseLong(remainTotal) < 0 || remainTotal.contains("-")) {
                weightVotesNotText
                        .setTextColor(Color.RED);
            } else {
                weightVotesNotText
                        .setTextColor(Color.rgb(7, 145, 208));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spreads the division remainder one vote at a time over the first checked rows. Example:
     * weight 3003 over two checked rows gives average 1501 and remainder 1. The first checked row
     * gets 1502, the second gets 1501, and unchecked rows get "0".
     */
    private void distributeVotes(String averageVotes, int remainder) {
        int assigned = 0;
        for (int i = 0; i < voteRows.size(); i++) {
            if (voteRows.get(i).checkBox.isChecked()) {

                String displayVotes = averageVotes;
                if (assigned < remainder) {
                    displayVotes = NumberUtils.add(
                            averageVotes, "1");
                    assigned++;
                }
                voteRows.get(i).votesEdit.setText(displayVotes);
            } else {
                voteRows.get(i).votesEdit.setText("0");
            }
        }

        showTotals(totalWeight, "0");
    }

    /**
     * True only when voteData already holds a non-empty supervisor candidate list. Row building
     * and onResume both branch on this flag.
     */
    private void updateSupervisorFlag() {
        if (voteData.getArrayCandidateItemSupervisor() != null
                && voteData.getArrayCandidateItemSupervisor().size() != 0) {
            hasSavedCandidates = true;
        } else {
            hasSavedCandidates = false;
        }
    }

    /**
     * Counts checked rows when requireCheckbox is true, and rows with a non-empty, non-zero entry
     * otherwise. A count above chairmanCount shows the limit message with {0} set to the seat
     * count and returns false; for example three seats and four filled rows fail. On success the
     * count is kept in selectedCount.
     */
    private boolean validateVoteCount(boolean requireCheckbox) {
        int voteCount = 0;

        if(requireCheckbox) {
            for (int i = 0; i < voteRows.size(); i++) {
                if (voteRows.get(i).checkBox.isChecked()) {
                    voteCount++;
                }
            }

        }else{
            for (int i = 0; i < voteRows.size(); i++) {
                //未填寫投票權數者，移除
                EditText votes = voteRows.get(i).votesEdit;
                if (votes.getText() != null
                        && !votes.getText().toString().equals("") &&!votes.getText().toString().equals("0")) {
                    voteCount++;
                }
            }

        }

        if (voteCount > chairmanCount) {
            String errorMsg = ACCInfo.translate("DORMENIA_VOTE_LIMIT_SUPERVISOR_TEXT");
            errorMsg = errorMsg.replace("{0}", String.valueOf(chairmanCount));
            showMessage(errorMsg);
            return false;
        }

        selectedCount = voteCount;
        return true;
    }

    /**
     * Compares the ballot total with totalWeight as longs, so both must be plain integer strings.
     * Over the limit, it shows an alert with only a modify button. Under the limit, it shows the
     * unused amount (3000 available and 2500 cast shows 500) with a button that continues to
     * checkCandidates. Both cases return false so the caller does not proceed on its own; only an
     * exact match returns true.
     */
    private boolean validateWeights(String totals) {
        long votesDone = Long.parseLong(totals);
        long totalAvailable = Long.parseLong(totalWeight);

        if (votesDone > totalAvailable) {
            String message = ACCInfo.translate("DORMENIA_VOTE_WEIGHTS_LIMIT_DIRECTOR_TEXT");
            message = message.replace("{0}", WeightFormat.getNewFormat(totals)).
                    replace("{1}", WeightFormat.getNewFormat(totalWeight));
            Dialog dialog = DialogHelper.createAlertDialog(
                    activity,
                    android.R.drawable.ic_dialog_alert,
                    messageProperties
                            .getProperty("MSG_NOTIFICATION", ""),
                    message, "修改投票", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
            dialog.show();
            return false;
        }

        if (votesDone < totalAvailable) {
            String remainVotes = NumberUtils.subtract(
                    totalWeight, totals);
            String message = ACCInfo.translate("DORMENIA_VOTE_WEIGHTS_NOT_TEXT");
            message = message.replace("{0}", WeightFormat.getNewFormat(remainVotes));
            DialogHelper
                    .createConfirmDialog(activity
                                    , "提示", message,
                            "下一步", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Continuing from the reminder uses the list that collectVotes
                                    // has just stored in voteData.
                                    checkCandidates(voteData
                                            .getArrayCandidateItemSupervisor());
                                }
                            }, "修改投票", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Builds the seat-count heading and colours only the count. Example: for countText "3" the
     * prefix is 7 characters long and 席 sits at index 8, so the span covers index 7 only.
     */
    private SpannableStringBuilder buildChairmanTitle(String countText) {
        String titleText = "本次應選監察人"
                + countText
                + "席";
        final SpannableStringBuilder builderTitle = new SpannableStringBuilder(
                titleText);
        // 指定顏色
        int[] spans = {"本次應選監察人".length(),
                titleText.indexOf("席")};
        builderTitle
                .setSpan(
                        new ForegroundColorSpan(getResources().getColor(ColorRes.weight_votes_color)),
                        spans[0], spans[1],
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builderTitle;
    }

    /**
     * Splits totalWeight evenly across checked rows. The count check must run first because it
     * stores selectedCount, which becomes the divisor.
     */
    private void averageVote() {
        if (!validateVoteCount(true)) {
            return;
        }

        // Stops before dividing when there are no seats or no checked rows.
        if (chairmanCount <= 0 || selectedCount <= 0) {
            return;
        }

        String averageVotes = "0";
        String remainder = "0";

        // divided[0] is used as the share and divided[1] as the remainder. If the call throws
        // NullPointerException, both stay "0".
        try {
            String[] divided = NumberUtils.divide(
                    totalWeight, String.valueOf(selectedCount));
            averageVotes = divided[0];
            remainder = divided[1];
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // A non-zero remainder first shows a notice naming it, then hands the uneven spread to
        // distributeVotes.
        if (remainder.equals("0")) {
            applyAverageVotes(averageVotes);
        } else {
            String choichAvgMsg = ACCInfo.translate("DORMENIA_CHOICH_AVG_TEXT");
            choichAvgMsg = choichAvgMsg.replace("{0}", remainder);
            showMessage(choichAvgMsg);
            distributeVotes(averageVotes, Integer.parseInt(remainder));
        }
    }

    /**
     * Clears every row to "0" and unchecks it, leaving the whole weight as remaining.
     */
    private void forfeitVote() {
        for (int i = 0; i < voteRows.size(); i++) {
            voteRows.get(i).votesEdit.setText("0");
            voteRows.get(i).checkBox.setChecked(false);
        }
        showTotals("0", totalWeight);
    }

    /**
     * Replaces this fragment in its own container and adds the change to the back stack, so Back
     * returns here. The view is then rebuilt through onCreateView, where saved candidates in
     * voteData lead to the restore path. When voteData holds extra JSON, the NewsAdapter page is
     * shown instead of the confirm page.
     */
    private void openConfirmPage() {
        if (voteData.getJSONOther() != null) {
            NewsAdapter otherPage = new NewsAdapter();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(getId(), otherPage, "VoteMainDetailVoteOther");
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            VoteConfirmFragment confirmPage = new VoteConfirmFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(getId(), confirmPage, "VoteMainDetailConfirm");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Adds a header item with its text and vote button hidden, then builds the rows for the
     * election code. In fix mode the totals are recomputed at the end so prefilled votes appear at
     * once.
     */
    protected void buildCandidateList() {
        LinearLayout detailLayout = (LinearLayout) rootView
                .findViewById(ViewIds.layout_detail_vote_matters_context);

        LinearLayout candidateItemLayout = (LinearLayout) activity
                .getLayoutInflater()
                .inflate(LayoutRes.elec_vote_main_detail_item, null);
        TextView voteItem001TvText = (TextView) candidateItemLayout
                .findViewById(ViewIds.tv_detail_item_text);
        voteItem001TvText.setVisibility(View.GONE);
        DratetoButton voteItem001BtnVote = (DratetoButton) candidateItemLayout
                .findViewById(ViewIds.btn_detail_item_vote);
        voteItem001BtnVote.setVisibility(View.GONE);
        detailLayout.addView(candidateItemLayout);

        try {
            if (electionFnCode.equals("S")) {
                JSONArray candidateArray = supervisorJson
                        .getJSONArray("CANDIDATE");
                // Saved candidates take precedence; the JSON list is parsed only when none are
                // saved.
                if (hasSavedCandidates) {
                    // 在候選人畫面返回，捕捉在候選人第一次填寫的資訊
                    loadSupervisorCandidates();
                } else {
                    candidateItems = parseCandidates(candidateArray);
                }
                addSupervisorCandidateRows(detailLayout, candidateItems);
            } else if (electionFnCode.equals("N")
                    || electionFnCode.equals("P")) {
                if (hasSavedCandidates) {
                    // 在候選人畫面返回，捕捉在候選人第一次填寫的資訊
                    loadSupervisorCandidates();
                }

                // Entry rows are built per seat, not per candidate.
                addNormalCandidateRows(detailLayout, chairmanCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isFix) {
            recalculateTotals();
        }
    }

    /**
     * Turns each JSON entry into a CandidateItem, reading WEIGHTED_VOTES only in fix mode. An
     * entry that fails to parse is still added, partly filled, so the result has one item per
     * array element.
     */
    protected ArrayList<CandidateItem> parseCandidates(JSONArray candidateArray) {
        ArrayList<CandidateItem> items = new ArrayList<CandidateItem>();

        for (int i = 0; i < candidateArray.length(); i++) {
            CandidateItem item = new CandidateItem();
            try {
                JSONObject entry = candidateArray
                        .getJSONObject(i);
                item.setCANDIDATE_TYPE(getJsonString(entry, "CANDIDATE_TYPE"));
                item.setCANDIDATE_TYPE_DESC(getJsonString(entry,
                        "CANDIDATE_TYPE_DESC"));
                item.setACCOUNT_NO(getJsonString(entry, "ACCOUNT_NO"));
                item.setIDENTITY_TYPE(getJsonString(entry, "IDENTITY_TYPE"));
                item.setIDENTITY_TYPE_DESC(getJsonString(entry,
                        "IDENTITY_TYPE_DESC"));
                item.setNAME(getJsonString(entry, "NAME"));
                item.setID_NO(getJsonString(entry, "ID_NO"));
                item.setID_NO_SEQ(getJsonString(entry, "ID_NO_SEQ"));
                item.setID_NO_MASK(getJsonString(entry, "ID_NO_MASK"));
                item.setAGENCY_NAME(getJsonString(entry, "AGENCY_NAME"));
                if (isFix) {
                    item.setWEIGHTED_VOTES(getJsonString(entry, "WEIGHTED_VOTES"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            items.add(item);
        }

        return items;
    }

    @Override
    public void onCreate(Bundle Bundle) {
        super.onCreate(Bundle);
        // These are read once per fragment instance; onCreateView can run again after Back without
        // this method running.
        isFix = voteData.isFix();
        weightedVotes = voteData.getWeightedVotes();
        supervisorJson = voteData
                .getJSONObjectSupervisor();
    }

    @Override
    protected void onContinue() {
        openConfirmPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle Bundle) {

        // rootView must exist before the lookups below and before bindVoteDetails builds rows into
        // it.
        rootView = inflater.inflate(LayoutRes.elec_vote_vote_matters,
                container, false);
        super.onCreateView(inflater, container, Bundle);
        setupHeader(true, true);
        setRightButton(false, null);
        setHeaderTitle(ACCInfo.translate("DORMENIA_SUPERVISORS_ELECTIONS_TEXT"));

        voteTitleText = (TextView) rootView
                .findViewById(ViewIds.tv_vote_title_text);
        meetingDateText = (TextView) rootView
                .findViewById(ViewIds.tv_vote_title_meeting_date_text);
        voteMatterText = (TextView) rootView
                .findViewById(ViewIds.tv_vote_detail_vote_matters);
        directorDescText = (TextView) rootView
                .findViewById(ViewIds.tv_director_describe);
        fnDescText = (TextView) rootView.findViewById(ViewIds.tv_fn_desc);
        chairmanDescText = (TextView) rootView
                .findViewById(ViewIds.tv_chairman_desc);
        weightsVoteText = (TextView) rootView
                .findViewById(ViewIds.tv_weights_vote);
        weightVotesDoneText = (TextView) rootView
                .findViewById(ViewIds.tv_weight_votes_done);
        weightVotesNotText = (TextView) rootView
                .findViewById(ViewIds.tv_weight_votes_not);

        accountNameText = (TextView) rootView
                .findViewById(ViewIds.tv_vote_account_name);
        accountNoText = (TextView) rootView
                .findViewById(ViewIds.tv_vote_account_no);
        accountWeightVotesText = (TextView) rootView
                .findViewById(ViewIds.tv_vote_account_weight_votes);

        Button allChoice = (Button) rootView
                .findViewById(ViewIds.btn_choice);
        allChoice.setText(activity.getResources().getText(StringRes.vote_all_choice));

        // The flag must be set before bindVoteDetails, because row building branches on it.
        updateSupervisorFlag();
        bindVoteDetails();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before restoring, so the rows are restored only once per return.
        if (hasSavedCandidates) {
            hasSavedCandidates = false;
            restoreVotesByCode();
        }
    }

    @Override
    public void onClick(View v) {
        // tag: 0 全選/取消, 1 平均分配, 2 棄權, 3 下一步
        int actionId = Integer.parseInt(v.getTag()
                .toString());

        if (actionId == 0) {
            toggleSelectAll();
        } else if (actionId == 1) {
            averageVote();
        } else if (actionId == 2) {
            forfeitVote();
        } else if (actionId == 3 && validateVoteCount(false)) {
            String totals = collectVotes();

            if (isWeightCheckNeeded(electionFnCode)
                    && validateWeights(totals)) {
                checkCandidates(voteData
                        .getArrayCandidateItemSupervisor());
            }
        }

    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        super.onRSFinish(rs);
        if (rs.getTelName().equals("TDCC008")) {
            if (rs.returnCode.equals("0000")) {
                TDCC008Data data = new TDCC008Data(
                        rs.jsonObj.toString());
                compareCandidates(data.getLIST(), originalCandidates, confirmedCandidates, voteData.getJSONArraySupervisorVote());
            }
        }
    }

    /**
     * Hiding only changes visibility. Showing wires the three select-bar buttons and the next
     * button to onClick, with the integer tags 0 to 3 that onClick parses.
     */
    public void setSelectBarVisible(boolean visible) {
        LinearLayout selectBar = (LinearLayout) rootView
                .findViewById(ViewIds.layout_vote_select);
        if (!visible) {
            selectBar.setVisibility(View.GONE);
        } else {
            selectBar.setVisibility(View.VISIBLE);
            Button allChoice = (Button) selectBar
                    .findViewById(ViewIds.btn_choice);
            Button average = (Button) selectBar
                    .findViewById(ViewIds.btn_choice_avg);
            Button giveUp = (Button) selectBar
                    .findViewById(ViewIds.btn_forfeit);
            allChoice.setOnClickListener(this);
            allChoice.setTag(0);
            average.setOnClickListener(this);
            average.setTag(1);
            giveUp.setOnClickListener(this);
            giveUp.setTag(2);
            nextButton.setOnClickListener(this);
            nextButton.setTag(3);
        }
    }

    /**
     * Builds one blank entry row per seat, each with its own watchers and listeners. In fix mode
     * on a first visit the candidates are parsed from JSON, and row i is prefilled from candidate
     * i when it exists. Callers pass the seat-count field, so the array size and the loop bound
     * agree.
     */
    protected void addNormalCandidateRows(LinearLayout detailLayout,
                                          int chairmanCount) {
        candidateViews = new LinearLayout[chairmanCount];
        if (isFix && !hasSavedCandidates) {
            try {
                JSONArray candidateArray = supervisorJson
                        .getJSONArray("CANDIDATE");
                candidateItems = parseCandidates(candidateArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        TextWatcher idWatcher;
        TextWatcher votesWatcher;

        for (int i = 0; i < this.chairmanCount; i++) {
            candidateViews[i] = (LinearLayout) activity
                    .getLayoutInflater().inflate(
                            LayoutRes.elec_vote_candidate_view_n,
                            null);
            ImageView itemImageTopTitle = (ImageView) candidateViews[i]
                    .findViewById(ViewIds.imageView6);
            itemImageTopTitle.setAlpha(0.5f);
            CheckBox checkBox = (CheckBox) candidateViews[i]
                    .findViewById(ViewIds.cb_candidate);
            checkBox.setTag("N");
            checkBox.setOnClickListener(checkClickListener);

            TextView candidateTypeDescText = (TextView) candidateViews[i]
                    .findViewById(ViewIds.tv_candidate_type_desc);
            TextView identityTypeText = (TextView) candidateViews[i]
                    .findViewById(ViewIds.tv_identity_type);
            LinearLayout identityTypeLayout = (LinearLayout) candidateViews[i]
                    .findViewById(ViewIds.layout_identity_type);
            EditText accountNoEdit = (EditText) candidateViews[i]
                    .findViewById(ViewIds.et_candidate_account_no);
            EditText idEdit = (EditText) candidateViews[i]
                    .findViewById(ViewIds.et_candidate_id);
            EditText nameEdit = (EditText) candidateViews[i]
                    .findViewById(ViewIds.et_candidate_name);
            EditText agencyNameEdit = (EditText) candidateViews[i]
                    .findViewById(ViewIds.et_candidate_agency_name);
            EditText votesEdit = (EditText) candidateViews[i]
                    .findViewById(ViewIds.et_candidate_votes);

            // Losing focus on the name or agency field schedules a delayed rewrite of that field.
            nameEdit.setOnFocusChangeListener(new NameFocusListener(this, nameEdit));
            agencyNameEdit.setOnFocusChangeListener(new AgencyFocusListener(this, agencyNameEdit));

            // Every change to a vote entry recomputes the totals across all rows.
            votesWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    recalculateTotals();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            votesEdit.addTextChangedListener(votesWatcher);

            candidateTypeDescText.setText("監察人");
            candidateTypeDescText.setTag("S");

            identityTypeText.setTag("N");

            identityTypeLayout.setOnClickListener(new IdentityTypeClickListener(this, identityTypeText, idEdit, agencyNameEdit));

            // Account number and ID disable each other: text in one disables the other, and
            // clearing it enables the other again.
            accountNoEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        idEdit.setEnabled(false);
                    } else {
                        idEdit.setEnabled(true);
                    }
                }
            });

            idWatcher = new AccountUpperCaseWatcher(this, idEdit, accountNoEdit);
            idEdit.addTextChangedListener(idWatcher);

            // Prefilling sets the ID before the account number and fires both watchers. When both
            // values are non-empty, both fields end up disabled.
            if (isFix && !hasSavedCandidates) {
                if (candidateItems.size() > 0
                        && candidateItems.size() >= i + 1) {

                    CandidateItem item = candidateItems.get(i);

                    checkBox.setChecked(false);
                    candidateTypeDescText.setText(item
                            .getCANDIDATE_TYPE_DESC());
                    candidateTypeDescText.setTag(item
                            .getCANDIDATE_TYPE());
                    identityTypeText.setText(item
                            .getIDENTITY_TYPE_DESC());
                    identityTypeText.setTag(item.getIDENTITY_TYPE());
                    nameEdit.setText(item.getNAME());
                    agencyNameEdit.setText(item.getAGENCY_NAME());
                    idEdit.setText(item.getID_NO());
                    votesEdit.setText(item.getWEIGHTED_VOTES());
                    accountNoEdit.setText(item.getACCOUNT_NO());

                    //法人設不可修改，戴入資料後自動設可修改
                    if (agencyNameEdit.getText() != null
                            && !agencyNameEdit.getText().toString().equals("")) {
                        agencyNameEdit.setEnabled(true);
                    }

                }
            }

            // Entry rows keep every input view because collectVotes and fillCandidateRows read and
            // write them all. row.item is left unset for these rows.
            VoteRow row = new VoteRow();
            row.candidateTypeText = candidateTypeDescText;
            row.identityTypeText = identityTypeText;
            row.accountNoEdit = accountNoEdit;
            row.idEdit = idEdit;
            row.nameEdit = nameEdit;
            row.agencyEdit = agencyNameEdit;
            row.checkBox = checkBox;
            row.votesEdit = votesEdit;
            // 預設為自然人
            idEdit.setTag("N");
            voteRows.add(row);
            detailLayout.addView(candidateViews[i]);
        }

    }

    /**
     * Builds one read-only row per listed candidate, each with an editable vote field. Only
     * candidates of type S get a VoteRow; other types are shown but take no part in totals,
     * validation or the ballot.
     */
    protected void addSupervisorCandidateRows(LinearLayout detailLayout, ArrayList<CandidateItem> items) {
        candidateViews = new LinearLayout[items.size()];

        for (int i = 0; i < items.size(); i++) {
            candidateViews[i] = (LinearLayout) activity.getLayoutInflater()
                    .inflate(LayoutRes.elec_vote_candidate_view_s, null);
            CheckBox checkBox = (CheckBox) candidateViews[i]
                    .findViewById(ViewIds.cb_candidate);
            checkBox.setTag("Y");
            checkBox.setOnClickListener(checkClickListener);

            TextView titleControl = (TextView) candidateViews[i]
                    .findViewById(ViewIds.tv_candidate_type_desc);
            TextView roleControl = (TextView) candidateViews[i]
                    .findViewById(ViewIds.tv_candidate_type);
            TextView accountControl = (TextView) candidateViews[i]
                    .findViewById(ViewIds.tv_candidate_account_no);
            TextView idControl = (TextView) candidateViews[i]
                    .findViewById(ViewIds.tv_candidate_id);
            TextView nameControl = (TextView) candidateViews[i]
                    .findViewById(ViewIds.tv_candidate_name);
            TextView entityControl = (TextView) candidateViews[i]
                    .findViewById(ViewIds.tv_candidate_agency_name);

            EditText votesEdit = (EditText) candidateViews[i]
                    .findViewById(ViewIds.et_candidate_votes);

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Each edit recomputes the totals across all tracked rows.
                    recalculateTotals();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            votesEdit.addTextChangedListener(watcher);

            CandidateItem candidate = items.get(i);
            // The ID number replaces the initial "Y" tag, and the account number goes into the
            // content description.
            checkBox.setTag(candidate.getID_NO());
            String accountNo = candidate.getACCOUNT_NO();
            checkBox.setContentDescription(accountNo);
            String candidateTypeStr = candidate.getCANDIDATE_TYPE();
            titleControl.setText(candidate.getCANDIDATE_TYPE_DESC());
            roleControl.setText("");
            accountControl.setText(accountNo);
            idControl.setText(candidate.getID_NO_MASK());
            entityControl.setText(candidate.getAGENCY_NAME());
            nameControl.setText(candidate.getNAME());

            // Fix mode or a return visit shows the stored votes, and a missing, empty or "0" value
            // shows as "0". Checkboxes start unchecked in both cases.
            if (isFix || hasSavedCandidates) {
                String votes = "0";
                if (candidate.getWEIGHTED_VOTES() != null
                        && !candidate.getWEIGHTED_VOTES().equals("")
                        && !candidate.getWEIGHTED_VOTES().equals("0")) {
                    votes = candidate.getWEIGHTED_VOTES();
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(false);
                }
                votesEdit.setText(votes);
            }

            // 將內容add進去voteRows list
            if (candidateTypeStr.equals("S")) {
                VoteRow row = new VoteRow();
                row.checkBox = checkBox;
                row.votesEdit = votesEdit;
                row.item = candidate;
                voteRows.add(row);
            }

            detailLayout.addView(candidateViews[i]);
        }
    }

    /**
     * Fills in the page and builds the rows, in an order that matters. The election code and seat
     * count are read first, and totalWeight is derived from them. The row lists are then created
     * fresh just before buildCandidateList, so rebuilt views are not appended to old rows.
     */
    public void bindVoteDetails(){
        showVoteTitle();
        try {
            String voteMatter = voteData.getJSONVote().getString(
                    "ITEM_NAME");
            voteMatterText.setText(voteMatter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String desc = supervisorJson.getString("DESCRIBE");
            directorDescText.setText(desc);
            String fnDesc = supervisorJson
                    .getString("ELECTION_FN_DESC");
            fnDescText.setText(fnDesc);
            this.electionFnCode = supervisorJson.getString("ELECTION_FN_CODE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This local string shadows the seat-count field. The field changes only for a non-empty
        // value, while the title and the multiply use the string. A missing key leaves it at "0";
        // weighted votes "1000" with "3" give totalWeight "3000".
        String chairmanCount = "0";
        try {
            chairmanCount = supervisorJson.getString("CHAIRMAN_COUNT");
            if (chairmanCount != null) {
                if (!chairmanCount.equals("")) {
                    this.chairmanCount = Integer.parseInt(chairmanCount);
                }
            }
            chairmanDescText.setText(buildChairmanTitle(chairmanCount));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String votesAvailable = NumberUtils.multiply(
                    weightedVotes, chairmanCount);

            this.totalWeight = votesAvailable;
            weightsVoteText
                    .setText(WeightFormat.getNewFormat(votesAvailable));
            weightVotesNotText.setText(WeightFormat
                    .getNewFormat(totalWeight));

        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }

        //經歷
        TextView itemBtnExperienceCht = (TextView) rootView
                .findViewById(ViewIds.tv_experience_cht);
        TextView itemBtnExperienceEng = (TextView) rootView
                .findViewById(ViewIds.tv_experience_eng);

        // Each link is wired only when its URL is neither empty nor "null". Otherwise its label
        // becomes invisible but keeps its space.
        try {
            chtExperienceUrl = voteData.getJSONObjectSupervisor().getString("EXPERIENCE_CHT");
            if (chtExperienceUrl != null && !chtExperienceUrl.equals("") && !chtExperienceUrl.equals("null")) {
                itemBtnExperienceCht.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showExperience(chtExperienceUrl, "候選人經歷", false);
                    }
                });
            } else {
                itemBtnExperienceCht.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            engExperienceUrl = voteData.getJSONObjectSupervisor().getString("EXPERIENCE_ENG");
            if (engExperienceUrl != null && !engExperienceUrl.equals("") && !engExperienceUrl.equals("null")) {
                itemBtnExperienceEng.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showExperience(engExperienceUrl, "候選人經歷", false);
                    }
                });
            } else {
                itemBtnExperienceEng.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole experience section is removed only when both URLs are "null" or both are
        // empty.
        if(chtExperienceUrl.equals("null") && engExperienceUrl.equals("null") || chtExperienceUrl.equals("") && engExperienceUrl.equals("")){
            LinearLayout layExperience = (LinearLayout) rootView
                    .findViewById(ViewIds.layout_experience);
            layExperience.setVisibility(View.GONE);
        }

        showAccountInfo();

        voteRows = new ArrayList<VoteRow>();
        candidateItems = new ArrayList<CandidateItem>();
        buildCandidateList();
        setSelectBarVisible(true);
    }

}
