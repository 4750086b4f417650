package com.drateto.variable.object;

/**
 * Facts about the build that some pages read under this name.
 */
public final class CommonInfo {

    /** The layout version of the build's bars: 3 uses the v3 action bar. */
    public static int layoutVersion = 0;

    private CommonInfo() {
    }

    /** The look of the build's pages: 3 is the build-3 look (part "options"). */
    public static int uiStyle = GlobalConfig.buildNumber;

    /** The markets the warrant target search looks in. */
    public static String searchParam = "TW";
}
