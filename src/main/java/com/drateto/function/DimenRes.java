/*
 * Holds named int constants for the rest of the package, as static fields only. The fields
 * declared between the two documented ones carry literal values that rise by one in declaration
 * order, from 2131361792 at abc_config_activityDefaultDur to 2131361874 at title_height, with no
 * gaps or repeats. Some get their value inline and the rest in the static block, which changes how
 * the compiler treats them. The remaining five fields copy values from R.dimen instead of holding
 * literals.
 */
package com.drateto.function;

/**
 * Declared final so it cannot be subclassed; it still has the default public constructor, but
 * every member is static, so an instance would hold nothing.
 */
public final class DimenRes {
    /** Height of an action bar button. */
    public static final int actionbar_button_height = R.dimen.actionbar_button_height;
    /**
     * A static final with a literal initializer is a compile-time constant: javac copies
     * 2131361792 into every class that reads it and accepts it as a switch case label, so changing
     * the number here reaches other classes only when they are recompiled.
     */
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    /**
     * Blank final: with no initializer it is not a constant expression, so other classes read it
     * at run time, which first runs this class's static initialization, and cannot use it as a
     * case label. The static block gives it 2131361794, which keeps the run unbroken after
     * abc_config_activityShortDur.
     */
    public static final int alert_condition_setting_btn_num;
    public static final int alert_condition_setting_no_item_text_size;
    public static final int alert_condition_setting_stk_name_text_size;
    public static final int alert_condition_setting_subtitle_text_size;
    public static final int alert_condition_setting_tab_text_size;
    /**
     * Inline again: the five blank finals above take 2131361794 through 2131361798, so this field
     * takes 2131361799.
     */
    public static final int alert_condition_setting_title_text_size = 2131361799;
    public static final int app_bar_elevation_anim_duration = 2131361800;
    public static final int bottom_sheet_slide_duration = 2131361801;
    public static final int cancel_button_image_alpha = 2131361802;
    /**
     * These three are blank finals filled with 2131361803 to 2131361805 in the static block. A new
     * field needs a number checked against both the inline values and the static block, since
     * nothing here rejects a repeat.
     */
    public static final int charge_setting_frame_choice_title_text_size;
    public static final int charge_setting_frame_content_text_size;
    public static final int charge_setting_frame_spinner_text_size;
    public static final int config_tooltipAnimTime = 2131361806;
    public static final int deal_vol_frame_deal_status_single_vol_text_size = 2131361807;
    public static final int deal_vol_frame_title_text_size = 2131361808;
    public static final int design_snackbar_text_max_lines = 2131361809;
    public static final int design_tab_indicator_anim_duration_ms = 2131361810;
    public static final int detail_quote_text_size;
    public static final int dmn_chart_jdk1_textsize = 2131361812;
    public static final int finance_list_viewpager_column_text_size = 2131361813;
    public static final int finance_list_viewpager_name_text_size = 2131361814;
    public static final int finance_list_viewpager_sub_name_text_size = 2131361815;
    public static final int finance_list_viewpager_title_text_size = 2131361816;
    public static final int google_play_services_version = 2131361817;
    public static final int hide_password_duration = 2131361818;
    /**
     * From here through mobile_authorize_setting_title_text_size the fields are blank finals
     * numbered 2131361819 to 2131361832, continuing after hide_password_duration at 2131361818.
     */
    public static final int list_Alert_Pic_size;
    public static final int list_data_height;
    public static final int list_data_height2;
    public static final int list_font_size;
    public static final int list_title_height;
    public static final int list_two_line_font_size;
    public static final int mobile_authorize_change_edittext_text_size;
    public static final int mobile_authorize_change_number_button_text_size;
    public static final int mobile_authorize_change_number_sample_text_size;
    public static final int mobile_authorize_change_number_subtitle_text_size;
    public static final int mobile_authorize_setting_button_text_size;
    public static final int mobile_authorize_setting_content_text_size;
    public static final int mobile_authorize_setting_decription_title_text_size;
    public static final int mobile_authorize_setting_title_text_size;
    public static final int mtrl_badge_max_character_count = 2131361833;
    public static final int mtrl_btn_anim_delay_ms = 2131361834;
    public static final int mtrl_btn_anim_duration_ms = 2131361835;
    public static final int mtrl_calendar_header_orientation = 2131361836;
    public static final int mtrl_calendar_selection_text_lines = 2131361837;
    public static final int mtrl_calendar_year_selector_span = 2131361838;
    public static final int mtrl_card_anim_delay_ms = 2131361839;
    public static final int mtrl_card_anim_duration_ms = 2131361840;
    public static final int mtrl_chip_anim_duration = 2131361841;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361842;
    public static final int offline_push_description_context_text_size;
    public static final int option_t_frame_call_put_text_size = 2131361844;
    public static final int option_t_frame_flash_time = 2131361845;
    public static final int option_t_frame_horizontal_column_num = 2131361846;
    public static final int option_t_frame_horizontal_column_text_size = 2131361847;
    public static final int option_t_frame_horizontal_subtitle_rotate_btn_size = 2131361848;
    public static final int option_t_frame_horizontal_subtitle_text_size = 2131361849;
    public static final int option_t_frame_horizontal_title_price_balance_text_size = 2131361850;
    public static final int option_t_frame_horizontal_title_text_size = 2131361851;
    public static final int option_t_frame_horizontal_up_dn_size = 2131361852;
    public static final int option_t_frame_time_price_up_dn_text_size = 2131361853;
    public static final int option_t_frame_vertical_column_num = 2131361854;
    public static final int option_t_frame_vertical_column_text_size = 2131361855;
    public static final int option_t_frame_vertical_subtitle_rotate_btn_size = 2131361856;
    public static final int option_t_frame_vertical_subtitle_text_size = 2131361857;
    public static final int option_t_frame_vertical_title_price_balance_text_size = 2131361858;
    public static final int option_t_frame_vertical_title_text_size = 2131361859;
    public static final int option_t_frame_vertical_up_dn_size = 2131361860;
    public static final int patent_frame_context_text_size;
    public static final int preference_fragment_scrollbarStyle = 2131361862;
    /**
     * The five quote_price_frame_font_size fields are blank finals numbered 2131361863 to
     * 2131361867 in the static block.
     */
    public static final int quote_price_frame_font_size;
    public static final int quote_price_frame_font_size_2;
    public static final int quote_price_frame_font_size_3;
    public static final int quote_price_frame_font_size_4;
    public static final int quote_price_frame_font_size_5;
    public static final int show_password_duration = 2131361868;
    public static final int status_bar_notification_info_maxnum = 2131361869;
    public static final int stock_detail_layout_edit_item_font_size = 2131361870;
    public static final int system_setting_custom_hint_text_size;
    public static final int system_setting_custom_main_text_size;
    public static final int system_version_frame_context_text_size;
    /**
     * Last of the numbered run, at 2131361874, and like its neighbours assigned at the end of the
     * static block.
     */
    public static final int title_height;
    /** Not among the pinned values: the toolbar's height as the resources define it. */
    public static final int toolbar_height = R.dimen.toolbar_height;

    static {
        // Assigns each blank final exactly once, as Java requires for a static final with no
        // initializer; leaving one out or assigning one twice is a compile error. The statements
        // follow the fields' declaration order, so the numbers still rise by one down the list
        // apart from the gaps held by inline fields.
        alert_condition_setting_btn_num = 2131361794;
        alert_condition_setting_no_item_text_size = 2131361795;
        alert_condition_setting_stk_name_text_size = 2131361796;
        alert_condition_setting_subtitle_text_size = 2131361797;
        alert_condition_setting_tab_text_size = 2131361798;
        charge_setting_frame_choice_title_text_size = 2131361803;
        charge_setting_frame_content_text_size = 2131361804;
        charge_setting_frame_spinner_text_size = 2131361805;
        detail_quote_text_size = 2131361811;
        list_Alert_Pic_size = 2131361819;
        list_data_height = 2131361820;
        list_data_height2 = 2131361821;
        list_font_size = 2131361822;
        list_title_height = 2131361823;
        list_two_line_font_size = 2131361824;
        mobile_authorize_change_edittext_text_size = 2131361825;
        mobile_authorize_change_number_button_text_size = 2131361826;
        mobile_authorize_change_number_sample_text_size = 2131361827;
        mobile_authorize_change_number_subtitle_text_size = 2131361828;
        mobile_authorize_setting_button_text_size = 2131361829;
        mobile_authorize_setting_content_text_size = 2131361830;
        mobile_authorize_setting_decription_title_text_size = 2131361831;
        mobile_authorize_setting_title_text_size = 2131361832;
        offline_push_description_context_text_size = 2131361843;
        patent_frame_context_text_size = 2131361861;
        quote_price_frame_font_size = 2131361863;
        quote_price_frame_font_size_2 = 2131361864;
        quote_price_frame_font_size_3 = 2131361865;
        quote_price_frame_font_size_4 = 2131361866;
        quote_price_frame_font_size_5 = 2131361867;
        system_setting_custom_hint_text_size = 2131361871;
        system_setting_custom_main_text_size = 2131361872;
        system_version_frame_context_text_size = 2131361873;
        title_height = 2131361874;
    }
    /**
     * Field initializers and static blocks run in source order during class initialization, so
     * these three are set after the block; none reads another field here, so the order does not
     * change any value.
     */
    public static final int title_font_size = R.dimen.title_font_size;
    public static final int title_font_size_small = R.dimen.title_font_size_small;
    public static final int actionbar_height = R.dimen.actionbar_height;
}
