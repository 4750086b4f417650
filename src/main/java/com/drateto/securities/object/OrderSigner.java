package com.drateto.securities.object;

import android.content.Context;

/**
 * Builds the texts an option order is signed with (OrderSignHolder.build) from the order the page
 * set right before: current (the two-leg option page) or currentData (the option page).
 * [0] the text to sign, [1] that text encrypted, as hex.
 */
public final class OrderSigner {

    public static OrderRequest current;
    public static OrderSignData currentData;

    private OrderSigner() {
    }

    public static String[] build(Context context, String broker, String type, long timeMargin) {
        OrderSignHolder.current = current;
        return OrderSignHolder.build(null, broker, type, timeMargin);
    }

    public static String[] buildSignInfo(Context context, String broker, String type, long timeMargin) {
        OrderSignHolder.current = currentData;
        return OrderSignHolder.build(null, broker, type, timeMargin);
    }
}
