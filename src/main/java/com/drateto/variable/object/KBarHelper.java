package com.drateto.variable.object;

/** What a KBar can draw for an item. */
public final class KBarHelper {

    private KBarHelper() {
    }

    private static boolean isNumber(String s) {
        if (s == null) {
            return false;
        }
        try {
            return Double.parseDouble(s.trim().replace("+", "")) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The item has up and down limit prices. */
    /** The market of a code from its suffix: US (".US"), HK (".HK"), CN (".SH" / ".SZ"). */
    /** isUSStock / isHKStock / isCNStock under the classic detail's names. */
    public static boolean isUsMarket(String code) {
        return isUSStock(code);
    }

    public static boolean isHkMarket(String code) {
        return isHKStock(code);
    }

    public static boolean isCnMarket(String code) {
        return isCNStock(code);
    }

    public static boolean isUSStock(String code) {
        return code != null && code.toUpperCase(java.util.Locale.US).endsWith(".US");
    }

    public static boolean isHKStock(String code) {
        return code != null && code.toUpperCase(java.util.Locale.US).endsWith(".HK");
    }

    public static boolean isCNStock(String code) {
        String c = code == null ? "" : code.toUpperCase(java.util.Locale.US);
        return c.endsWith(".SH") || c.endsWith(".SZ");
    }

    public static boolean hasLimitPrices(STKItem item) {
        return item != null && isNumber(item.upPrice) && isNumber(item.downPrice);
    }

    /** The item has today's prices and its limits (everything a KBar scales by). */
    public static boolean hasFullKBarData(STKItem item) {
        return hasLimitPrices(item) && isNumber(item.open) && isNumber(item.high) && isNumber(item.low);
    }

    /**
     * A market outside the listed/OTC stock markets (emerging stocks, overseas ...): its list is
     * the config's SPECIAL_MARKET (comma separated market types), by default the emerging market "05".
     */
    public static boolean isSpecialMarket(android.content.Context context, String marketType) {
        if (marketType == null) {
            return false;
        }
        String list = "05";
        if (context != null) {
            java.util.Properties config = com.drateto.variable.utility.PropertyLoader.getConfigProperties(context);
            if (config != null) {
                list = config.getProperty("SPECIAL_MARKET", list);
            }
        }
        for (String m : list.split(",")) {
            if (m.trim().equals(marketType)) {
                return true;
            }
        }
        return false;
    }

    /** A warrant type: WR (call) / WP (put) or, as the config's WARRANT_TYPE lists, others. */
    public static boolean isWarrant(android.content.Context context, String type) {
        if (type == null) {
            return false;
        }
        String list = "WR,WP";
        if (context != null) {
            java.util.Properties config = com.drateto.variable.utility.PropertyLoader.getConfigProperties(context);
            if (config != null) {
                list = config.getProperty("WARRANT_TYPE", list);
            }
        }
        for (String t : list.split(",")) {
            if (t.trim().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** hasLimitPrices under the name the detail quote uses. */
    public static boolean hasLimitPrice(STKItem item) {
        return hasLimitPrices(item);
    }

    /**
     * Items of this sub type trade within daily price limits (every one but indexes, "ZZ", and
     * the markets of isSpecialMarket).
     */
    public static boolean isLimitPriceType(android.content.Context context, String subType) {
        return !"ZZ".equals(subType) && !isSpecialMarket(context, subType);
    }

    /**
     * A market whose company data the stock-information pages do not show: the config's
     * NATIVE_UNSUPPORTED_MARKET (comma separated market types), by default none.
     */
    public static boolean isUnsupported(android.content.Context context, String marketType) {
        if (marketType == null || context == null) {
            return false;
        }
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.getConfigProperties(context);
        String list = config == null ? "" : config.getProperty("NATIVE_UNSUPPORTED_MARKET", "");
        for (String m : list.split(",")) {
            if (!m.trim().isEmpty() && m.trim().equals(marketType)) {
                return true;
            }
        }
        return false;
    }


    /** Whether an item can be charted with its limits: an error-free item with its market type. */
    public static boolean isSupported(STKItem item) {
        return item != null && item.error == null && item.marketType != null && item.code != null;
    }

    /** Same as isSupported (the name the RT diagram uses). */
    public static boolean isValid(STKItem item) {
        return isSupported(item);
    }

    /** Whether items of subType are charted high-low (the config's HIGH_LOW_SUB_TYPE, by default warrants "W"). */
    public static boolean isHighLowSubType(android.content.Context context, String subType) {
        if (subType == null) {
            return false;
        }
        String list = "W";
        if (context != null) {
            java.util.Properties config = com.drateto.variable.utility.PropertyLoader.getConfigProperties(context);
            if (config != null) {
                list = config.getProperty("HIGH_LOW_SUB_TYPE", list);
            }
        }
        for (String t : list.split(",")) {
            if (t.trim().equals(subType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A type whose stock information is the stock's own menu (DETAIL_MENU): the config's
     * STOCK_MENU_TYPE (comma separated), by default the stocks "ST".
     */
    public static boolean containsType(android.content.Context context, String type) {
        if (type == null) {
            return false;
        }
        String list = "ST";
        if (context != null) {
            java.util.Properties config = com.drateto.variable.utility.PropertyLoader.getConfigProperties(context);
            if (config != null) {
                list = config.getProperty("STOCK_MENU_TYPE", list);
            }
        }
        for (String t : list.split(",")) {
            if (t.trim().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A market whose stock information is the old native menu (the plain DETAIL_MENU lists): the
     * config's NATIVE_STOCK_MARKET (comma separated market codes), by default none.
     */
    public static boolean isNativeStock(android.content.Context context, String marketCode) {
        if (marketCode == null || context == null) {
            return false;
        }
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.getConfigProperties(context);
        String list = config == null ? "" : config.getProperty("NATIVE_STOCK_MARKET", "");
        for (String m : list.split(",")) {
            if (!m.trim().isEmpty() && m.trim().equals(marketCode)) {
                return true;
            }
        }
        return false;
    }

    /** Same as containsType. */
    public static boolean contains(android.content.Context context, String type) {
        return containsType(context, type);
    }
}
