package com.drateto.trade.speedorder.financelist;

import android.text.TextUtils;

import com.drateto.variable.object.STKItem;

/**
 * Which items the stock speed order serves: listed ("01") and OTC ("02") stocks and ETFs; not
 * indexes, warrants or items without a market.
 */
public final class FastOrderChecker {

    private FastOrderChecker() {
    }

    public static boolean isSupported(STKItem item, String marketType, String stockType) {
        if (item == null || TextUtils.isEmpty(marketType)) {
            return false;
        }
        if (!marketType.startsWith("01") && !marketType.startsWith("02")) {
            return false;
        }
        if (STKItem.isIndex(item)) {
            return false;
        }
        return stockType == null || !(stockType.equals("ZZ") || stockType.startsWith("W"));
    }
}
