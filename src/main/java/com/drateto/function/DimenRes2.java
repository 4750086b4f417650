package com.drateto.function;

/** R.integer under another name: the charge settings' text sizes (numbers of dp). */
public final class DimenRes2 {
    public static final int list_font_size = R.integer.list_font_size;
    public static final int charge_setting_frame_content_text_size = R.integer.charge_setting_frame_content_text_size;
    public static final int charge_setting_frame_choice_title_text_size = R.integer.charge_setting_frame_choice_title_text_size;
    public static final int charge_setting_frame_spinner_text_size = R.integer.charge_setting_frame_spinner_text_size;

    private DimenRes2() {
    }
}
