/*
 * Re-exports five layout resource ids from R.layout as public int constants, each under its own
 * R.layout name.
 */
package com.drateto.function;

/** R.layout under another name. */
public final class Layouts {
    public static final int actionbar_normal = R.layout.actionbar_normal;
    public static final int actionbar_normal_v3 = R.layout.actionbar_normal_v3;
    public static final int fragment_system_setting_combine = R.layout.fragment_system_setting_combine;
    public static final int spinner_drop_textview = R.layout.spinner_drop_textview;
    public static final int spinner_textview = R.layout.spinner_textview;

    /**
     * A private constructor means the class cannot be instantiated and only serves its constants.
     */
    private Layouts() {
    }
}
