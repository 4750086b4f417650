package common.config.global.enums.theme;

/**
 * The app's colour themes, as the theme index that GlobalConfig keeps (getPageIndex).
 */
public final class ThemeStyle {

    private ThemeStyle() {
    }

    /** Dark background, light text (the default). */
    public static final int DARK = 0;

    /** Light background, dark text. */
    public static final int LIGHT = 1;
}
