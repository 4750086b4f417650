package com.drateto.variable.object.trade;

/**
 * A page's binding to the trade side's stock list (TradeHost.addObserver): the observer and the
 * trade action that serves it; release ends the binding.
 */
public final class TradeRegistration {

    private TradeObserver observer;
    private TradeAction action;

    public TradeRegistration(TradeObserver observer, TradeAction action) {
        this.observer = observer;
        this.action = action;
    }

    public TradeObserver getObserver() {
        return observer;
    }

    /** The trade action bound to the observer; TradeManager's own while the host gives none. */
    public TradeAction getAction() {
        return action != null ? action : TradeManager.tradeHelper;
    }

    public boolean isActive() {
        return observer != null;
    }

    /** Has the trade side load its stock list (the holdings) again for the observer. */
    public void restore() {
        if (isActive()) {
            getAction().refresh();
        }
    }

    /**
     * Hands the trade side's stock list to the observer as its holdings list (trade message 1, the
     * codes comma-joined; empty when the action keeps no list).
     */
    public void finish() {
        if (observer == null) {
            return;
        }
        TradeAction current = getAction();
        String codes = current instanceof StockList
                ? android.text.TextUtils.join(",", ((StockList) current).getStocks()) : "";
        observer.onTradeMessage(android.os.Message.obtain(null, 1, codes));
    }

    public void release() {
        observer = null;
        action = null;
    }
}
