package app.dravatec;

import android.app.Activity;

/**
 * The trade account work of the host app (TradeManager.accountHelper).
 */
public class TradeAccountHelper {

    protected final Activity host;

    public TradeAccountHelper(Activity tradeHost) {
        this.host = tradeHost;
    }
}
