package app.dravatec;

import android.app.Activity;

/**
 * The trade account preferences of the host app (TradeManager.accountPreferences).
 */
public class AccountPreferences {

    protected final Activity host;

    public AccountPreferences(Activity tradeHost) {
        this.host = tradeHost;
    }
}
