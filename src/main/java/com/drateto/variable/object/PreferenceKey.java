package com.drateto.variable.object;

/** Keys of the watch list's stored settings. */
public final class PreferenceKey {

    /** How many times the list's view mode was switched (the mode button's state). */
    public static final String FINANCE_LIST_MODE_COUNT = "FINANCE_LIST_MODE_COUNT";
    /** Whether the diagram guide is still to be shown once. */
    public static final String SHOW_DIAGRAM_GUIDE = "SHOW_DIAGRAM_GUIDE";

    private PreferenceKey() {
    }
}
