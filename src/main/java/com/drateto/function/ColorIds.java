/*
 * Each constant holds the R.color id of the same name, so both names give the same id.
 */
package com.drateto.function;

/** R.color under another name. */
public final class ColorIds {
    public static final int segment_radio_text = R.color.segment_radio_text;
    public static final int cht_tab_intent_indicator_text = R.color.cht_tab_intent_indicator_text;
}
