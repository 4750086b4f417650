/*
 * When the candidate-name field loses focus, its text at that moment goes to NameFullFormRunnable.
 * That task runs 300 ms later on the calling thread's looper and rewrites the field.
 */
package app.dormenia.supervisor;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

class NameFocusListener implements View.OnFocusChangeListener {
    final EditText nameEdit;

    NameFocusListener(SupervisorVoteFragment supervisorVoteFragment, EditText nameEdit) {
        this.nameEdit = nameEdit;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String text = nameEdit.getText().toString();
            new Handler().postDelayed(new NameFullFormRunnable(this, text), 300);
        }
    }
}
