package skin.theme.list.row.color;

import com.drateto.skin.theme.color.ThemeColors;

/**
 * The theme keys of list row backgrounds, alternating even and odd rows (see ThemeColors).
 */
public final class RowColors {

    public static final int evenRowColor = ThemeColors.evenRowColor;
    public static final int oddRowColor = ThemeColors.oddRowColor;

    private RowColors() {
    }
}
