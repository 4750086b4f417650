package com.drateto.securities.message;

import android.app.Activity;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.variable.object.trade.TradeAction;
import com.drateto.variable.object.trade.TradeObserver;

/**
 * The host app's side of the trade library's messages: notices, the reports the trade server
 * pushes (ActiveMessage), telegram results of certificate orders, and the trade action a page
 * that follows the trade side (TradeObserver) is bound to.
 */
public interface MessageListener {

    /** Shows a notice over the host's content. */
    void showMessage2(String message);

    /** Shows a pushed report briefly. */
    void showActiveMessage(ActiveMessage msg);

    /** Shows a pushed report as a dialog on host. */
    void showActiveMessageDialog(Activity host, ActiveMessage msg);

    /** A telegram of a certificate order arrived; true when the host handled it. */
    boolean onTelegramResult(TPTelegramData data, ICAOrder order);

    /** The trade action that serves observer. */
    TradeAction resolveTradeAction(TradeObserver observer);
}
