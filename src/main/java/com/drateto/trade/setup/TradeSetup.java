package com.drateto.trade.setup;

/**
 * How the order pages lay out their confirm texts: the full layout (a black rule and headline
 * before the warnings) or the simple one of the simple app mode (warnings in red only). One shared
 * instance; the order pages set the app mode when they open (setAppMode / e, then load / b).
 */
public class TradeSetup {

    /** The app mode whose order pages use the simple layout. */
    public static final int SIMPLE_MODE = 1;

    private static TradeSetup instance;

    private int appMode;
    private boolean simpleLayout;

    public static synchronized TradeSetup getInstance() {
        if (instance == null) {
            instance = new TradeSetup();
        }
        return instance;
    }

    public void setAppMode(int appMode) {
        this.appMode = appMode;
    }

    /** Applies the app mode set last. */
    public void load() {
        simpleLayout = appMode == SIMPLE_MODE;
    }

    public boolean isSimpleLayout() {
        return simpleLayout;
    }

    /** Whether the ETF first-five-days price limit notice applies (the full layout's brokers). */
    public boolean isEtfLimitNoticeEnabled() {
        return !simpleLayout;
    }
}
