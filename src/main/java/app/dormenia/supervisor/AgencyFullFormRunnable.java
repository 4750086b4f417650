/*
 * Delayed task that sets the agency-name field to FullForm.getFullFormWord of the text captured
 * when the field lost focus.
 */
package app.dormenia.supervisor;

import com.drateto.securities.vote.util.FullForm;

class AgencyFullFormRunnable implements Runnable {
    final AgencyFocusListener listener;
    final String text;

    AgencyFullFormRunnable(AgencyFocusListener agencyFocusListener, String text) {
        listener = agencyFocusListener;
        this.text = text;
    }

    @Override
    public void run() {
        listener.agencyEdit.setText(FullForm.getFullFormWord(text));
    }
}
