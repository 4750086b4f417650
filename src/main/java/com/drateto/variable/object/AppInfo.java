package com.drateto.variable.object;

/**
 * Facts about the build and the trade session that the warrant pages read: the build number
 * (3: the build-3 look), whether this app trades at all and has a signed-in trade session, and
 * the broker it trades with (broker 100003 needs tradeAllowed before ordering).
 */
public final class AppInfo {

    /** Same as GlobalConfig.buildNumber: set at start and when the show mode changes. */
    public static int buildNumber = GlobalConfig.buildNumber;

    /** A trade session is signed in; until then order buttons lead to the sign-in. */
    public static boolean tradeEnabled = false;

    /** The trading broker's code, 0 when none is signed in. */
    public static int brokerCode = 0;

    /** The signed-in account may order through this app. */
    public static boolean tradeAllowed = false;

    /** The light background of the stock detail's time bar. */
    public static final int BACKGROUND_LIGT_COLOR = 0xFF2A2E31;

    private AppInfo() {
    }
}
