package app.dravatec;

import android.app.Activity;

/**
 * The trade login settings of the host app (TradeManager.loginSettings).
 */
public class LoginSettings {

    protected final Activity host;

    public LoginSettings(Activity tradeHost) {
        this.host = tradeHost;
    }
}
