package com.drateto.securities.object;

import android.app.Activity;
import android.os.Build;

import com.drateto.variable.object.DeviceInfo;

/**
 * Account checks of the stock order page: a whether the broker refuses a market (market type +
 * stock type, ACCInfo.getRestrictedMarkets's list), y the client data an order carries when the trade server asks for
 * it (TPParameters needsDeviceId).
 */
public final class AccountHelper {

    private AccountHelper() {
    }

    public static boolean isRestrictedMarket(String marketAndType) {
        String restricted = ACCInfo.getInstance().getRestrictedMarkets();
        if (restricted == null || marketAndType == null) {
            return false;
        }
        for (String entry : restricted.split(",")) {
            if (entry.trim().equals(marketAndType)) {
                return true;
            }
        }
        return false;
    }

    /** "device id;model;Android version;client IP" of the order's sender. */
    public static String getClientInfo(Activity activity, UserInfo user) {
        return DeviceInfo.phoneImei + ";" + DeviceInfo.phoneModel + ";" + Build.VERSION.RELEASE + ";"
                + (user == null ? "" : user.getIpAddress());
    }
}
