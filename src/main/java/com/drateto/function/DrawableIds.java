/*
 * Each constant holds the R.drawable id of the same name, for a red button and four icons.
 */
package com.drateto.function;

/** R.drawable under another name. */
public final class DrawableIds {
    public static final int drateto_button_red = R.drawable.drateto_button_red;
    public static final int icon_experience = R.drawable.icon_experience;
    public static final int icon_hot = R.drawable.icon_hot;
    public static final int icon_latest = R.drawable.icon_latest;
    public static final int icon_paid = R.drawable.icon_paid;

    /**
     * The private constructor prevents instances.
     */
    private DrawableIds() {
    }
}
