package com.drateto.skin.theme.color;

import com.dralavia.R;

/**
 * Keys of the theme colours. Each key is the resource id of the colour (or drawable) that the
 * current skin uses for that role; ColorUtil turns a key into the colour value. Add a role as one
 * more line here and its colour to a values file.
 */
public final class ThemeColors {

    public static final int titleBackground = R.color.theme_title_background;
    public static final int textColor = R.color.theme_text;
    public static final int menuItemText = R.color.theme_menu_item_text;
    public static final int itemTextColor = R.color.theme_item_text;
    public static final int rowEvenBackground = R.color.theme_row_even_background;
    public static final int rowOddBackground = R.color.theme_row_odd_background;

    private ThemeColors() {
    }
}
