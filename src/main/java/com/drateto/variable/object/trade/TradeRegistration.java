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

    public void release() {
        observer = null;
        action = null;
    }
}
