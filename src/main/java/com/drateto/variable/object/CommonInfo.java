package com.drateto.variable.object;

/**
 * Facts about the build that some pages read under this name.
 */
public final class CommonInfo {

    /** The layout version of the build's bars: 3 uses the v3 action bar. */
    public static int layoutVersion = 0;

    private CommonInfo() {
    }

    /** The look of the build's pages: 3 is the build-3 look; follows GlobalConfig.buildNumber at start and when the show mode changes. */
    public static int uiStyle = GlobalConfig.buildNumber;

    /** The markets the warrant target search looks in. */
    public static String searchParam = "TW";


    /** The look of the watch list: 3 is the build-3 look (same as uiStyle). */
    public static int layoutStyle = GlobalConfig.buildNumber;

    /** The product (app) id and broker id the app's stored settings are keyed with. */
    public static String productId = GlobalConfig.productId == null ? "" : GlobalConfig.productId;
    public static String brokerId = GlobalConfig.brokerId == null ? "" : GlobalConfig.brokerId;

    /** The custom groups are kept in step with the broker's cloud. */
    public static boolean cloudSync = false;

    /** The overseas quote links' status of the US, HK and CN markets: "1" connected, "0" not (PublishTelegram sets them). */
    public static String usQuoteStatus = "0";
    public static String hkQuoteStatus = "0";
    public static String cnQuoteStatus = "0";

    /** Usage tracking of the watch list is on. */
    public static boolean analyticsEnabled = false;

    /** The watch list's mode (the string finance_list_mode): 5 offers the diagram guide. */
    public static int financeListMode = 0;

    /** The broker's business functions are blocked (no group naming). */
    public static boolean isBlockBusiness = false;

    /** A custom list is being shown. */
    public static boolean isCustomListShowing = false;

    /** Prices of estimate groups show the estimated (matching) price. */
    public static boolean showEstimate = false;

    /**
     * Whether the item's quote is delayed: an overseas item (US, HK, CN) whose market the user
     * has no real-time quotes of.
     */
    public static boolean isDelayItem(STKItem item) {
        if (item == null || item.market == null) {
            return false;
        }
        if (MarketType.isUS(item.market)) {
            return "0".equals(usQuoteStatus);
        }
        if (MarketType.isHK(item.market)) {
            return "0".equals(hkQuoteStatus);
        }
        if (MarketType.isCN(item.market)) {
            return "0".equals(cnQuoteStatus);
        }
        return false;
    }
}
