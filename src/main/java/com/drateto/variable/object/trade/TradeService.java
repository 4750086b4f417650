package com.drateto.variable.object.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The trade side of the start-up login (TradeManager.tradeService): attached to the main activity
 * by LoginManager.initialize, it takes the server data of the login (the trade hosts are applied
 * through TradeManager.serverConfig) and tells TradeManager.loginNotifier when its part is done:
 * the app's login dialog (TPLoginHelper's, with 密碼中心) has closed, signed in or cancelled.
 */
public class TradeService {

    private Activity activity;
    private String serverMessage;
    private int loginType = -1;
    private final Handler main = new Handler(Looper.getMainLooper());

    public synchronized void attach(Activity activity) {
        this.activity = activity;
    }

    /** Lets go of the activity (the login page is closed). */
    public synchronized void release() {
        activity = null;
    }

    /** Forgets the last start-up login. */
    public synchronized void reset() {
        serverMessage = null;
        loginType = -1;
    }

    public synchronized Activity getActivity() {
        return activity;
    }

    public synchronized String getServerMessage() {
        return serverMessage;
    }

    public synchronized int getLoginType() {
        return loginType;
    }

    /**
     * Starts the trade side's login of type (0 the start-up login) with the server data's text:
     * shows the login dialog on the attached activity; the notifier hears when it closes.
     */
    public void startLogin(int type, String message) {
        final Activity host;
        synchronized (this) {
            loginType = type;
            serverMessage = message;
            host = activity;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                com.drateto.trade.account.TPLibAdapter.getInstance(host).tradeApi.showLoginDialog(
                        new com.drateto.securities.phone.login.LoginResultListener() {
                            @Override
                            public void handleBack() {
                                TradeManager.loginNotifier.notifyComplete();
                            }
                        }, null);
            }
        });
    }

    /** Keeps the registered callback (one at a time; null removes it) and tells it once done. */
    public static class LoginNotifier {
        private TradeCallback callback;

        public synchronized void addCallback(TradeCallback callback) {
            this.callback = callback;
        }

        public void notifyComplete() {
            TradeCallback target;
            synchronized (this) {
                target = callback;
            }
            if (target != null) {
                target.onComplete();
            }
        }
    }

    /** The trade servers the login's server data names, and the trade log level. */
    public static class ServerConfig {
        private String[] hosts = new String[0];
        private int debugLevel;

        public synchronized void applyHosts(String[] tradeHosts) {
            if (tradeHosts != null && tradeHosts.length > 0) {
                hosts = tradeHosts.clone();
            }
        }

        public synchronized String[] getHosts() {
            return hosts.clone();
        }

        public synchronized void setDebugLevel(int level) {
            debugLevel = level;
        }

        public synchronized int getDebugLevel() {
            return debugLevel;
        }
    }
}
