/*
 * When the agency-name field loses focus, its text at that moment goes to AgencyFullFormRunnable.
 * That task runs 300 ms later on the calling thread's looper and rewrites the field.
 */
package app.dormenia.supervisor;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

class AgencyFocusListener implements View.OnFocusChangeListener {
    final EditText agencyEdit;

    AgencyFocusListener(SupervisorVoteFragment supervisorVoteFragment, EditText edit) {
        agencyEdit = edit;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String text = agencyEdit.getText().toString();
            new Handler().postDelayed(new AgencyFullFormRunnable(this, text), 300);
        }
    }
}
