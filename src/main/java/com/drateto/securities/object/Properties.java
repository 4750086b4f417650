package com.drateto.securities.object;

/**
 * Run-time switches of the trade library, shared by every screen. initialized turns true once the
 * Application has finished its start-up.
 */
public class Properties {

    private static Properties instance;

    /** True once DratetoApplication.onCreate has run to its end. */
    public boolean initialized = false;

    /** Whether an 0x19 reply asks for a new login (ACCInfo.setSmFlag). */
    public boolean smFlag = false;

    /** The trade server address picked in the login dialog's server settings, "" until one is picked. */
    public String serverUrl = "";

    /** 1-based position of serverUrl in that list, as text. */
    public String serverIndex = "";

    public static synchronized Properties getInstance() {
        if (instance == null) {
            instance = new Properties();
        }
        return instance;
    }

    /**
     * The markets (SpeedOrderMarket bits) the speed order is open for; every market until the
     * trade server says otherwise.
     */
    public int speedOrderMarketFlags = com.drateto.variable.object.trade.SpeedOrderMarket.ALL_FLAGS;

    /** The markets (SpeedOrderMarket masks) the trade server opens to the user; every market until it says otherwise. */
    public int marketMask = com.drateto.variable.object.trade.SpeedOrderMarket.ALL_FLAGS;

    /** The account page offers speed orders (for the markets of marketMask); on until the trade server says otherwise. */
    public boolean isSpeedOrderEnabled = true;

    // ---- futures/options order pages

    /** A futures account whose orders take the quick volume (second leg mirrors the first). */
    public boolean isQuickVolume = false;
    /** Skip the product-session query before an order of a "*" item. */
    public boolean isSkipQuoteQuery = false;
    /** The option page's name for skipping the trading-status query of whole-day ("*") quotes. */
    public boolean noStatusQuery = false;
    // ---- switches of the stock order page

    /** Whether a warrant order's confirm shows its price change against the reference price. */
    public boolean warrantAlertEnabled = true;
    /** Whether an order answer with a message (a jump order) asks the user before going on. */
    public boolean useResultHandler = true;
    /** The order message kind some brokers ask for ("k" for the MLS jump order). */
    public String volumeUnit = "";
}
