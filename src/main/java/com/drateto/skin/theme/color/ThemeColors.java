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

    public static final int TEXT_PRIMARY = R.color.kernel_text_primary;
    public static final int MENU_ITEM_TEXT = R.color.theme_menu_item_text;
    public static final int menuTextColor = R.color.theme_menu_item_text;
    public static final int ROW_EVEN_BACKGROUND = R.color.theme_row_even_background;
    public static final int ROW_ODD_BACKGROUND = R.color.theme_row_odd_background;
    public static final int evenRowColor = R.color.theme_row_even_background;
    public static final int oddRowColor = R.color.theme_row_odd_background;
    public static final int normalText = R.color.kernel_normal_text;
    public static final int highlightText = R.color.kernel_highlight_text;
    public static final int errorTextColor = R.color.kernel_error_text;
    public static final int buttonTextColor = R.color.kernel_button_text;
    public static final int buttonBackground = R.drawable.kernel_button_background;
    public static final int baseColor = R.color.kernel_base;
    public static final int menuBackground = R.color.kernel_menu_background;
    public static final int menuItemBackground = R.drawable.kernel_menu_item_background;
    public static final int PAGE_BACKGROUND = R.color.kernel_page_background;
    public static final int menuTitleText = R.color.kernel_menu_title_text;
    public static final int menuGridText = R.color.kernel_menu_item_text;
    public static final int menuTitleSelectedText = R.color.kernel_menu_title_selected_text;
    public static final int menuTitleSelectedBackground = R.color.kernel_menu_title_selected_background;

    private ThemeColors() {
    }
}
