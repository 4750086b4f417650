package com.drateto.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps an input to at most maxLength characters: text typed beyond the limit is cut off, and
 * onLimitReached is told. Subclasses may override any of the TextWatcher methods.
 */
public class LimitTextWatcher implements TextWatcher {

    private final int maxLength;

    private int changeStart;
    private int changeCount;

    public LimitTextWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The limit is applied once the text has changed (afterTextChanged).
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The limit is applied once the text has changed (afterTextChanged); here the inserted range is noted.
        changeStart = start;
        changeCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            int excess = s.length() - maxLength;
            int end = changeStart + changeCount;
            if (excess <= changeCount && end <= s.length()) {
                s.delete(end - excess, end);
            } else {
                s.delete(maxLength, s.length());
            }
            onLimitReached();
        }
    }

    /** Told when typed text went over the limit and was cut off. */
    protected void onLimitReached() {
        android.util.Log.d("LimitTextWatcher", "input cut to " + maxLength + " characters");
    }
}
