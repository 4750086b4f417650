package com.drateto.trade.order;

/**
 * An order feature of the trade side; a subclass says whether it is enabled.
 */
public class OrderView {

    /** Whether the feature may be used; enabled unless a subclass says otherwise. */
    protected boolean isFeatureEnabled() {
        return true;
    }
}
