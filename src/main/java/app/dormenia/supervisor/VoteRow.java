package app.dormenia.supervisor;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.securities.vote.object.CandidateItem;

/**
 * The views of one candidate row of an election page. Fixed-candidate rows have item, checkBox
 * and votesEdit; rows the shareholder fills in have the text fields instead of item.
 */
class VoteRow {
    CandidateItem item;
    CheckBox checkBox;
    EditText votesEdit;
    TextView candidateTypeText;
    TextView identityTypeText;
    EditText accountNoEdit;
    EditText idEdit;
    EditText nameEdit;
    EditText agencyEdit;
}
