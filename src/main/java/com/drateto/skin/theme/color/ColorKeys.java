package com.drateto.skin.theme.color;

import com.dralavia.R;

/** List colour roles under the names some pages use (ThemeColors under another name). */
public final class ColorKeys {

    public static final int listBackground = R.color.ql_background;
    public static final int listBackgroundAlt = R.color.ql_background_alternate;
    public static final int listText = R.color.ql_text;

    private ColorKeys() {
    }
}
