package com.drateto.variable.utility;

import android.content.Context;

/** Size conversions under the name some pages use (see ViewUtil). */
public final class UnitUtility {

    private UnitUtility() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int toPx(Context context, float dp) {
        return ViewUtil.dpToPx(context, dp);
    }
}
