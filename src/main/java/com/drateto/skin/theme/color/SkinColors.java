package com.drateto.skin.theme.color;

/** Colours (ARGB values) of the stock information menu's skin. */
public final class SkinColors {

    /** A group header of the stock information menu. */
    public static final int menuHeaderText = 0xFF0C8BCF;

    private SkinColors() {
    }
}
