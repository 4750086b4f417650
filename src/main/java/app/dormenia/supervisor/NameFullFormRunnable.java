/*
 * Delayed task that sets the candidate-name field to FullForm.getFullFormWord of the text captured
 * when the field lost focus.
 */
package app.dormenia.supervisor;

import com.drateto.securities.vote.util.FullForm;

class NameFullFormRunnable implements Runnable {
    final NameFocusListener listener;
    final String text;

    NameFullFormRunnable(NameFocusListener nameFocusListener, String text) {
        listener = nameFocusListener;
        this.text = text;
    }

    @Override
    public void run() {
        listener.nameEdit.setText(FullForm.getFullFormWord(text));
    }
}
