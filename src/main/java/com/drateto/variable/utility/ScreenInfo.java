package com.drateto.variable.utility;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Sizes of the screen's system bars, for pages that fit their content between them.
 */
public final class ScreenInfo {

    private ScreenInfo() {
    }

    /** Height of the navigation bar in pixels for the activity's current orientation. */
    public static int getNavigationHeight(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        return ViewUtil.getNavigationBarHeight(activity,
                orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
    }
}
