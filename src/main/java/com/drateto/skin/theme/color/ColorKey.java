package com.drateto.skin.theme.color;

import com.dralavia.R;

/** Colour roles under the names some pages use (ThemeColors under another name). */
public final class ColorKey {

    public static final int DEFAULT_TEXT = R.color.theme_text;

    private ColorKey() {
    }
}
