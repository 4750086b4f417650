package com.drateto.securities.model;

/**
 * How the host app signs in to the trade service (TradeHost.getLoginAction), and the states a
 * login passes through.
 */
public class TPLoginAction {

    /** The states a trade login reports (ITPLoginHelper.updateLoginState). */
    public enum Status {
        START, SUCCESS, FAIL, CANCEL
    }
}
