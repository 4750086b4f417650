package com.drateto.securities.object;

import android.content.Context;

/**
 * Turns the order record set in order into the texts the stock order page signs: [0] the record
 * as "key=value" fields joined by '|', [1] the raw sign data (the same fields with the device's
 * time margin and the signing mode).
 */
public final class OrderMessageBuilder {

    /** The record the next buildMessages call turns into text. */
    public static OrderRecord order;

    private OrderMessageBuilder() {
    }

    public static String[] buildMessages(Context context, String broker, String mode, long timeMargin) {
        OrderRecord r = order == null ? new OrderRecord() : order;
        String record = "BROKER=" + broker + "|BRANCH=" + r.branch + "|ACCOUNT=" + r.account + "|ID=" + r.userId
                + "|CODE=" + r.code + "|SIDE=" + (char) r.side + "|CREDIT=" + r.credit + "|KIND=" + r.marketKind
                + "|PTYPE=" + r.priceType + "|PRICE=" + r.priceText + "|SHARES=" + r.shares + "|TIME=" + r.time;
        String raw = record + "|TMARGIN=" + timeMargin + "|MODE=" + mode;
        return new String[] { record, raw };
    }
}
