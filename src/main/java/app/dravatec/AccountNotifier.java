package app.dravatec;

import android.app.Activity;

import com.drateto.securities.object.ACCInfo;

/**
 * Tells the trade pages about the host app's broker and accounts (TradeManager.accountNotifier).
 */
public class AccountNotifier {

    protected final Activity host;

    public AccountNotifier(Activity tradeHost) {
        this.host = tradeHost;
    }

    /** The broker code of the app (ACCInfo.getBrokerCode). */
    public String getBrokerCode() {
        return ACCInfo.getInstance().getBrokerCode();
    }
}
