package app.common.ui.theme.attr;

import com.dralavia.R;

/**
 * Theme colour keys of the newer settings pages (resource ids ColorUtil turns into values); the
 * button keys are drawables, for setBackgroundResource.
 */
public final class ThemeColor {

    public static final int TEXT_COLOR = R.color.settings_theme_text;
    public static final int BACKGROUND_COLOR = R.color.settings_theme_background;
    public static final int INACTIVE_COLOR = R.color.settings_theme_inactive;
    public static final int HINT_COLOR = R.color.settings_theme_hint;
    public static final int ACCENT_COLOR = R.color.settings_theme_accent;
    public static final int TITLE_BACKGROUND_COLOR = R.color.settings_theme_title_background;
    public static final int AUTHORIZE_BUTTON_COLOR = R.drawable.settings_authorize_button;
    public static final int CHANGE_BUTTON_COLOR = R.drawable.settings_change_button;
    public static final int TEL_BUTTON_COLOR = R.drawable.settings_tel_button;
    /** Background of input fields. */
    public static final int editBackground = R.color.settings_theme_edit_background;

    private ThemeColor() {
    }
}
