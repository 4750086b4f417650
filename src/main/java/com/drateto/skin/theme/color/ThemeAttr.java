package com.drateto.skin.theme.color;

import com.dralavia.R;

/**
 * Theme roles under the names some pages use (ThemeColors under another name): each is the
 * resource of the colour or background drawable the skin uses; ColorUtil resolves it.
 */
public final class ThemeAttr {

    public static final int buttonBackground = R.drawable.ql_button_background;
    public static final int buttonHighlight = R.drawable.ql_button_primary_background;
    public static final int buttonText = R.color.ql_text;
    public static final int buttonTextColor = R.color.ql_text;
    public static final int editTextColor = R.color.opt_input_text;
    public static final int errorTextColor = R.color.ql_error;
    public static final int textSecondary = R.color.ql_text_secondary;

    private ThemeAttr() {
    }
}
