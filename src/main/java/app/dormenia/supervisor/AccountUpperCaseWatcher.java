/*
 * Watches the ID field of one entry row. While the ID holds text, the row's account-number field
 * is disabled. A single lowercase first letter is scheduled to become uppercase.
 */
package app.dormenia.supervisor;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class AccountUpperCaseWatcher implements TextWatcher {
    final EditText idEdit;
    final EditText accountNoEdit;

    @Override
    public void afterTextChanged(Editable s) {
        // This mirrors the account-number watcher in addNormalCandidateRows, so only one of the
        // two fields can be typed into at a time.
        if (s.length() > 0) {
            accountNoEdit.setEnabled(false);
        } else {
            accountNoEdit.setEnabled(true);
        }
    }

    AccountUpperCaseWatcher(SupervisorVoteFragment supervisorVoteFragment, EditText idEdit, EditText accountNoEdit) {
        this.idEdit = idEdit;
        this.accountNoEdit = accountNoEdit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = idEdit.getText().toString();
        // The delayed rewrite puts back uppercase text, so the re-triggered call fails this test
        // and does not repeat.
        if (text.length() == 1 && text.charAt(0) >= 'a' && text.charAt(0) <= 'z') {
            new Handler().postDelayed(new UpperCaseRunnable(this, text), 300);
        }
    }
}
