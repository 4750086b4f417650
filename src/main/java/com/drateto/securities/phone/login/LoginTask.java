package com.drateto.securities.phone.login;

/**
 * A login connection the host app runs for the trade library (TradeHost.createLoginTask).
 */
public interface LoginTask {

    /** Starts the connection; the answer goes to the task's ActionCallback. */
    void start();
}
