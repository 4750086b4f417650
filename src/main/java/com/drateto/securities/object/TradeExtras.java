package com.drateto.securities.object;

import android.app.Activity;

import com.drateto.trade.setup.TradeUtility;

/** The device data an order carries when the trade server asks for it (TradeUtility.getDeviceId). */
public final class TradeExtras {

    private TradeExtras() {
    }

    public static String build(Activity activity, UserInfo user) {
        return TradeUtility.getDeviceId(activity, user);
    }
}
