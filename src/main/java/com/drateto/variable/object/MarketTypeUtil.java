package com.drateto.variable.object;

/** Rules on market type codes ("01" listed, "02" OTC, "03" futures, "04" options, "06" emerging). */
public final class MarketTypeUtil {

    private MarketTypeUtil() {
    }

    /** Whether items of the market type can be ordered through the app's domestic order pages. */
    public static boolean isOrderable(String marketType) {
        if (marketType == null) {
            return false;
        }
        switch (marketType) {
            case "01":
            case "02":
            case "03":
            case "04":
            case "06":
                return true;
            default:
                return false;
        }
    }
}
