package com.drateto.trade.speedorder.financelist;

import android.text.TextUtils;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

/**
 * Which items the stock speed order serves: listed ("01") and OTC ("02") stocks and ETFs; opened
 * for the sub-brokerage (market OSTOCK), the foreign stocks (US, HK, CN) instead; not indexes,
 * warrants or items without a market.
 */
public final class FastOrderChecker {

    /** The market of the speed order page shown (the market it was opened for). */
    public static SpeedOrderMarket market = SpeedOrderMarket.STOCK;

    private FastOrderChecker() {
    }

    public static boolean isSupported(STKItem item, String marketType, String stockType) {
        if (item == null || TextUtils.isEmpty(marketType)) {
            return false;
        }
        if (market == SpeedOrderMarket.OSTOCK) {
            if (SpeedOrderMarket.fromMarket(marketType) != SpeedOrderMarket.OSTOCK) {
                return false;
            }
        } else if (!marketType.startsWith("01") && !marketType.startsWith("02")) {
            return false;
        }
        if (STKItem.isIndex(item)) {
            return false;
        }
        return stockType == null || !(stockType.equals("ZZ") || stockType.startsWith("W"));
    }
}
