/*
 * Delayed task that writes the uppercase ID text back into its field.
 */
package app.dormenia.supervisor;

class UpperCaseRunnable implements Runnable {
    final AccountUpperCaseWatcher watcher;
    final String text;

    UpperCaseRunnable(AccountUpperCaseWatcher accountUpperCaseWatcher, String str) {
        watcher = accountUpperCaseWatcher;
        text = str;
    }

    @Override
    public void run() {
        watcher.idEdit.setText(text.toUpperCase());
        // Places the cursor after the rewritten text so typing continues at the end.
        watcher.idEdit.setSelection(text.length());
    }
}
