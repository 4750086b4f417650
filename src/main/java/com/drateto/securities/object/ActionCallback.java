package com.drateto.securities.object;

/**
 * Called by the trade library when the answer to a login connection it made for the host
 * (TradeHost.createLoginDialog / createLoginTask) has arrived.
 */
public interface ActionCallback {
}
