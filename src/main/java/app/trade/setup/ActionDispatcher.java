package app.trade.setup;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;

/**
 * Turns the trade plugin's actions and events into page requests ("FunctionEvent" bundles) of the
 * host activity, which opens the named page or says that it is not part of this build.
 */
public class ActionDispatcher {

    private static ActionDispatcher instance;

    private final Activity host;

    private ActionDispatcher(Activity host) {
        this.host = host;
    }

    /** The dispatcher of host; a new host replaces the earlier one. */
    public static synchronized ActionDispatcher getInstance(Activity host) {
        if (instance == null || instance.host != host) {
            instance = new ActionDispatcher(host);
        }
        return instance;
    }

    /** Opens the page of a trade action (e.g. "Btn_BANK_BALANCE") in the given mode ("LIST"). */
    public void dispatchAction(String action, String mode) {
        Bundle config = new Bundle();
        config.putString("Action", action);
        config.putString("Mode", mode);
        send(action, config);
    }

    /** Opens the page of an event with the menu's request code and value. */
    public void dispatchEvent(String event, int requestCode, String data) {
        Bundle config = new Bundle();
        config.putInt("RequestCode", requestCode);
        config.putString("Value", data);
        send(event, config);
    }

    private void send(String event, Bundle config) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", event);
        bundle.putBundle("Config", config);
        ((IFunction) host).doFunctionEvent(bundle);
    }
    // ---- short names the stock order page (StockOrderTrade) calls

    /** The dispatcher of the host page manager (an activity implementing IFunction). */
    public static ActionDispatcher i(com.drateto.variable.object.IFunction host) {
        return getInstance((Activity) host);
    }

    /** dispatchAction under its short name. */
    public void k(String action, String mode) {
        dispatchAction(action, mode);
    }

    /** Opens the account query page (AccountsDetail) with the menu's request code and value. */
    public void p(int requestCode, String data) {
        dispatchEvent("AccountsDetail", requestCode, data);
    }
}
