package com.drateto.securities.object;

import android.app.Activity;

/**
 * OrderSignHolder under the names the futures order page of order style 2 uses: current is the
 * order the next build signs, build gives [0] the text to sign and [1] that text encrypted as hex.
 */
public final class SignData {

    /** The order the next build signs. */
    public static OrderData current;

    private SignData() {
    }

    /** The texts to sign the current order with; the confirm text is read from the activity's window when it shows one. */
    public static String[] build(Activity activity, String broker, String type, long timeMargin) {
        OrderSignHolder.current = current;
        return OrderSignHolder.build(activity == null ? null : activity.getWindow().getDecorView(), broker, type,
                timeMargin);
    }
}
