package com.drateto.function.util;

import android.content.Context;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;

/**
 * Per-account settings of the custom lists: which stocks of a group have the horn (voice price
 * report) on, kept as "HORN_<account>_<gid>" = "code,code,".
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    private static String hornKey(String gid) {
        return "HORN_" + (GlobalConfig.account == null ? "" : GlobalConfig.account) + "_" + gid;
    }

    public static boolean isHornOn(Context context, String gid, String code) {
        String codes = PreferenceStore.getString(context, hornKey(gid));
        return codes != null && ("," + codes).contains("," + code + ",");
    }

    public static void setHornOn(Context context, String gid, String code, boolean on) {
        String codes = PreferenceStore.getString(context, hornKey(gid));
        StringBuilder sb = new StringBuilder();
        if (codes != null) {
            for (String c : codes.split(",")) {
                if (c.length() > 0 && !c.equals(code)) {
                    sb.append(c).append(',');
                }
            }
        }
        if (on) {
            sb.append(code).append(',');
        }
        PreferenceStore.putString(context, hornKey(gid), sb.toString());
    }

    /** The item of the group has a price alert (its horn, the voice report of its alerts, is on). */
    public static boolean hasPriceAlert(Context context, String gid, String code) {
        return isHornOn(context, gid, code);
    }

    /** hasPriceAlert under the viewpager list's name (the item's alarm is set). */
    public static boolean hasAlarmSetting(Context context, String gid, String code) {
        return hasPriceAlert(context, gid, code);
    }
}
