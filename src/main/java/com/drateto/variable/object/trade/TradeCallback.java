package com.drateto.variable.object.trade;

/** Told when the trade side's part of the start-up login is done (TradeManager.loginNotifier). */
public interface TradeCallback {
    void onComplete();
}
