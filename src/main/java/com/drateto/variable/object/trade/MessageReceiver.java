package com.drateto.variable.object.trade;

import android.os.Message;

/**
 * A page the trade host sends messages to: what 1 switches the watch list to the trade account's
 * stocks (obj: their codes, comma separated, or null). isLetterGroup tells whether the page shows
 * a letter group (ids A-Z, the broker's own groups).
 */
public interface MessageReceiver {

    void onMessage(Message msg);

    boolean isLetterGroup();
}
