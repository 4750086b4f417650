package app.dravatec;

import android.app.Activity;

/**
 * The trade login session of the host app (TradeManager.loginSession).
 */
public class LoginSessionManager {

    protected final Activity host;

    public LoginSessionManager(Activity tradeHost) {
        this.host = tradeHost;
    }
}
