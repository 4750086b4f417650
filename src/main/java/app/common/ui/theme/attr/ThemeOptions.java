package app.common.ui.theme.attr;

/**
 * The themes the user may choose in the system settings ("SystemSettingTheme").
 */
public final class ThemeOptions {

    public static final int black = 0;
    public static final int white = 1;

    private ThemeOptions() {
    }
}
