package com.drateto.variable.object.trade;

import app.dravatec.AccountNotifier;
import app.dravatec.AccountPreferences;
import app.dravatec.LoginSessionManager;
import app.dravatec.LoginSettings;
import app.dravatec.TradeAccountHelper;

import com.drateto.securities.object.UserGroup;

/**
 * Holds the trade side's current state for the quote pages.
 */
public class TradeManager {

    /** The active trade session, or null while no account is signed in to trade. */
    public static TradeSessionInfo TradeSession;

    public static final TradeManager instance = new TradeManager();

    /** The host app's adapters, set by TradeSetup.initAdapters when the main activity starts. */
    public static AccountInfoAdapter accountInfo;
    public static LoginSessionManager loginSession;
    public static AccountNotifier accountNotifier;
    public static AccountPreferences accountPreferences;
    public static LoginSettings loginSettings;
    public static TradeAccountHelper accountHelper;

    /** Ends the trade state of an earlier login: no session, nobody signed in. */
    public void reset() {
        TradeSession = null;
        UserGroup.getInstance().clear();
    }
}
