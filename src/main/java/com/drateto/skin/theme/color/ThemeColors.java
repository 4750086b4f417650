/*
 * Gives theme roles names as resource ids. Many names are aliases for one resource, so pages
 * written against different naming schemes get the same colour, while look-alike names sometimes
 * point to different resources. Every key is a plain int, so the compiler cannot tell a colour id
 * from a drawable id: a reader has to resolve each R.drawable key as a drawable. The class holds
 * only constants and a private constructor.
 */
package com.drateto.skin.theme.color;

import com.dralavia.R;

/**
 * Keys of the theme colours. Each key is the resource id of the colour (or drawable) that the
 * current skin uses for that role; ColorUtil turns a key into the colour value. Add a role as one
 * more line here and its colour to a values file.
 */
public final class ThemeColors {
    // News rows and dates, subscription calendar states
    public static final int EVEN_ROW = R.color.theme_row_even_background;
    /**
     * EVEN_ROW and EVEN_ROW_BACKGROUND share theme_row_even_background with ITEM_BACKGROUND,
     * listItemBackground, rowEvenBackground and evenRowColor. Changing the values file recolours
     * all of them; repointing one key changes only that key's readers.
     */
    public static final int EVEN_ROW_BACKGROUND = R.color.theme_row_even_background;
    /**
     * ODD_ROW, ODD_ROW_BACKGROUND, rowOddBackground and oddRowColor all read
     * theme_row_odd_background.
     */
    public static final int ODD_ROW = R.color.theme_row_odd_background;
    public static final int ODD_ROW_BACKGROUND = R.color.theme_row_odd_background;
    public static final int dateColor = R.color.news_date_text;
    public static final int listDateColor = R.color.news_date_text;
    /**
     * The CALENDAR_ keys, the bare CAN_BUY, ENDED and NOT_STARTED keys, and the *Background and
     * *DateBackground keys below all share the three subscription-state resources, so a state's
     * text key and its background key give the same colour.
     */
    public static final int CALENDAR_CAN_BUY = R.color.news_subscription_can_buy;
    public static final int CALENDAR_ENDED = R.color.news_subscription_ended;
    public static final int CALENDAR_NOT_STARTED = R.color.news_subscription_not_started;
    public static final int CAN_BUY = R.color.news_subscription_can_buy;
    public static final int ENDED = R.color.news_subscription_ended;
    public static final int NOT_STARTED = R.color.news_subscription_not_started;
    /**
     * FALL and fallText, RISE and riseText, and SELL_PRICE and sellPriceText are pairs of aliases
     * for the same news resources.
     */
    public static final int FALL = R.color.news_fall_text;
    public static final int RISE = R.color.news_rise_text;
    public static final int SELL_PRICE = R.color.news_sell_price_text;
    /** A light grey: its readers (the calculator's tabs and inputs, 申購專區) draw it on dark bars and pages. */
    public static final int TEXT = R.color.ql_text_secondary;
    /**
     * TITLE_TEXT shares theme_title_text with textColor below.
     */
    public static final int TITLE_TEXT = R.color.theme_title_text;
    public static final int LABEL_TEXT = R.color.news_label_text;
    /**
     * NAME_TEXT, listTitleText, mainText and ColorKey.DEFAULT_TEXT share theme_text. DEFAULT_TEXT
     * in this class is detail_default_text instead.
     */
    public static final int NAME_TEXT = R.color.theme_text;
    public static final int GROUP_BACKGROUND = R.color.theme_title_background;
    public static final int ITEM_BACKGROUND = R.color.theme_row_even_background;
    public static final int canBuyBackground = R.color.news_subscription_can_buy;
    public static final int canBuyDateBackground = R.color.news_subscription_can_buy;
    public static final int endBackground = R.color.news_subscription_ended;
    public static final int endDateBackground = R.color.news_subscription_ended;
    public static final int notStartedBackground = R.color.news_subscription_not_started;
    public static final int notStartedDateBackground = R.color.news_subscription_not_started;
    public static final int fallText = R.color.news_fall_text;
    public static final int riseText = R.color.news_rise_text;
    public static final int sellPriceText = R.color.news_sell_price_text;
    public static final int listItemBackground = R.color.theme_row_even_background;
    public static final int listTitleText = R.color.theme_text;
    public static final int mainText = R.color.theme_text;
    /**
     * From here to buttonText every key reads a tools_ resource.
     */
    public static final int toggleTextColor = R.color.tools_toggle_text;
    public static final int inputBackground = R.color.tools_input_background;
    public static final int background = R.color.tools_background;
    public static final int backgroundEven = R.color.tools_background_even;
    /**
     * confirmButtonBackground, cancelButtonBackground and CHILD_ITEM_BACKGROUND are drawable ids.
     */
    public static final int confirmButtonBackground = R.drawable.tools_confirm_button_background;
    public static final int cancelButtonBackground = R.drawable.tools_cancel_button_background;
    public static final int selectedSubTabText = R.color.tools_selected_sub_tab_text;
    public static final int tabBackground = R.color.tools_tab_background;
    public static final int selectedTab = R.color.tools_selected_tab;
    public static final int subTabBackground = R.color.tools_sub_tab_background;
    public static final int body_bg = R.color.tools_body_bg;
    public static final int star_odd_cell = R.color.tools_star_odd_cell;
    public static final int textNormal = R.color.tools_text_normal;
    public static final int textHighlight = R.color.tools_text_highlight;
    public static final int CHILD_ITEM_BACKGROUND = R.drawable.tools_child_item_background;
    public static final int GROUP_HEADER_BACKGROUND = R.color.tools_group_header_background;
    /**
     * buttonText here is tools_button_text, while ThemeAttr.buttonText is ql_text, so the same
     * simple name gives a different colour depending on which class is referenced.
     */
    public static final int buttonText = R.color.tools_button_text;


    /**
     * Shares ql_bar_background with BAR_BACKGROUND, titleBackgroundColor and menuColor.
     */
    public static final int titleBackground = R.color.ql_bar_background;
    /** The mid grey: its readers draw it on dark pages (權證試算's result, its search) and white inputs (投資試算's 新增) alike. */
    public static final int textColor = R.color.theme_title_text;
    public static final int menuItemText = R.color.theme_menu_item_text;
    public static final int itemTextColor = R.color.theme_item_text;
    public static final int rowEvenBackground = R.color.theme_row_even_background;
    public static final int rowOddBackground = R.color.theme_row_odd_background;

    /**
     * TEXT_PRIMARY (kernel_text_primary) and PRIMARY_TEXT (detail_primary_text) are different
     * resources. MENU_ITEM_TEXT and menuTextColor (theme_menu_item_text) also differ from menuText
     * (kernel_normal_text).
     */
    public static final int TEXT_PRIMARY = R.color.kernel_text_primary;
    public static final int MENU_ITEM_TEXT = R.color.theme_menu_item_text;
    public static final int menuTextColor = R.color.theme_menu_item_text;
    public static final int menuText = R.color.kernel_normal_text;
    /**
     * These two read the opt_menu_item resources, like menuItemEvenBackground and
     * menuItemOddBackground, and not the theme_row_ resources behind rowEvenBackground and
     * rowOddBackground. Names that differ only in case or word order are not interchangeable here.
     */
    public static final int ROW_EVEN_BACKGROUND = R.color.opt_menu_item_even;
    public static final int ROW_ODD_BACKGROUND = R.color.opt_menu_item_odd;
    public static final int evenRowColor = R.color.theme_row_even_background;
    public static final int oddRowColor = R.color.theme_row_odd_background;
    public static final int normalText = R.color.kernel_normal_text;
    public static final int highlightText = R.color.kernel_highlight_text;
    /**
     * kernel_error_text, while ThemeAttr.errorTextColor, errorColor and searchErrorTextColor use
     * ql_error and ERROR_TEXT uses opt_error_text. errorText below copies this field by its simple
     * name, so it must stay declared after this line, because Java rejects that forward reference.
     */
    public static final int errorTextColor = R.color.kernel_error_text;
    /** errorTextColor under the name the stock order page (StockOrderPage) uses. */
    public static final int errorText = errorTextColor;
    /**
     * ThemeAttr has buttonTextColor and buttonBackground too, mapped to ql_ resources.
     * buttonBackground here is a drawable id.
     */
    public static final int buttonTextColor = R.color.kernel_button_text;
    public static final int buttonBackground = R.drawable.kernel_button_background;
    public static final int baseColor = R.color.kernel_base;
    public static final int menuBackground = R.color.kernel_menu_background;
    /**
     * menuItemBackground is a drawable id, unlike menuBackground next to it.
     */
    public static final int menuItemBackground = R.drawable.kernel_menu_item_background;
    public static final int PAGE_BACKGROUND = R.color.kernel_page_background;
    public static final int menuTitleText = R.color.kernel_menu_title_text;
    public static final int menuGridText = R.color.kernel_menu_item_text;
    public static final int menuTitleSelectedText = R.color.kernel_menu_title_selected_text;
    public static final int menuTitleSelectedBackground = R.color.kernel_menu_title_selected_background;


    // quote lists
    public static final int BACKGROUND = R.color.ql_background;
    /**
     * BACKGROUND, backgroundColor, pageBackground, contentBackground, listBackground,
     * recoveryBackgroundColor and ColorKeys.listBackground all read ql_background. The even/odd
     * list keys pair ql_background with ql_background_alternate.
     */
    public static final int backgroundColor = R.color.ql_background;
    public static final int pageBackground = R.color.ql_background;
    public static final int contentBackground = R.color.ql_background;
    public static final int listBackground = R.color.ql_background;
    public static final int recoveryBackgroundColor = R.color.ql_background;
    public static final int BACKGROUND_ALTERNATE = R.color.ql_background_alternate;
    public static final int listRowEven = R.color.ql_background;
    public static final int listRowOdd = R.color.ql_background_alternate;
    public static final int evenRowBackground = R.color.ql_background;
    public static final int oddRowBackground = R.color.ql_background_alternate;
    public static final int BAR_BACKGROUND = R.color.ql_bar_background;
    public static final int titleBackgroundColor = R.color.ql_bar_background;
    public static final int tabBackgroundColor = R.color.ql_tab_background;
    public static final int menuColor = R.color.ql_bar_background;
    public static final int popupBackground = R.color.ql_popup_background;
    /**
     * ITEM_TEXT through titleText, apart from the search and secondary keys, share ql_text with
     * ThemeAttr.buttonText and ColorKeys.listText.
     */
    public static final int ITEM_TEXT = R.color.ql_text;
    public static final int TEXT_NORMAL = R.color.ql_text;
    public static final int BUTTON_TEXT = R.color.ql_text;
    public static final int itemText = R.color.ql_text;
    public static final int listItemText = R.color.ql_text;
    public static final int listTextColor = R.color.ql_text;
    /**
     * Reads opt_input_text like INPUT_TEXT, SEARCH_TEXT_NORMAL and editTextColor, not ql_text like
     * searchButtonTextColor.
     */
    public static final int searchTextColor = R.color.opt_input_text;
    public static final int searchButtonTextColor = R.color.ql_text;
    public static final int TEXT_SECONDARY = R.color.ql_text_secondary;
    public static final int TEXT_SELECTED = R.color.ql_text_selected;
    public static final int selectedTextColor = R.color.ql_text_selected;
    /**
     * Each primary key reads a different resource: PRIMARY_COLOR uses ql_primary_on_light,
     * primaryColor uses ql_primary_on_white, and mainColor and accentColor use ql_primary.
     */
    public static final int PRIMARY_COLOR = R.color.ql_primary_on_light;
    public static final int primaryColor = R.color.ql_primary_on_white;
    public static final int mainColor = R.color.ql_primary;
    public static final int errorColor = R.color.ql_error;
    public static final int searchErrorTextColor = R.color.ql_error;
    public static final int ALERT_TEXT = R.color.ql_alert_text;
    public static final int ALERT_COUNT_TEXT = R.color.ql_alert_text;
    public static final int alertTextColor = R.color.ql_alert_text;
    /**
     * LINE_FIRST, lineColorPrimary and lineColor share ql_line_first. The second and dashed lines
     * have their own pairs.
     */
    public static final int LINE_FIRST = R.color.ql_line_first;
    public static final int lineColorPrimary = R.color.ql_line_first;
    public static final int LINE_SECOND = R.color.ql_line_second;
    public static final int lineColorSecondary = R.color.ql_line_second;
    public static final int LINE_DASH = R.color.ql_line_dash;
    public static final int dashColor = R.color.ql_line_dash;
    public static final int leftRangeText = R.color.ql_range_up;
    public static final int rightRangeText = R.color.ql_range_down;
    /**
     * From here to speechButtonBackground every key is a drawable id. SPEECH_BUTTON_BACKGROUND and
     * SPEAK_BUTTON_BACKGROUND use opt_speech_button_background, a different drawable from
     * speechButtonBackground.
     */
    public static final int BUTTON_BACKGROUND = R.drawable.ql_button_background;
    public static final int BUTTON_PRIMARY_BACKGROUND = R.drawable.ql_button_primary_background;
    public static final int BUTTON_SECONDARY_BACKGROUND = R.drawable.ql_button_secondary_background;
    public static final int searchButtonBackground = R.drawable.ql_search_button_background;
    public static final int speechButtonBackground = R.drawable.ql_speech_button_background;

    /**
     * The same drawable as BUTTON_PRIMARY_BACKGROUND, CONFIRM_BUTTON_BACKGROUND and
     * ThemeAttr.buttonHighlight. LEFT_BUTTON_BACKGROUND reuses the secondary drawable, while
     * RIGHT_BUTTON_BACKGROUND has its own.
     */
    public static final int PRIMARY_BUTTON_BACKGROUND = R.drawable.ql_button_primary_background;
    public static final int SECONDARY_BUTTON_BACKGROUND = R.drawable.ql_button_secondary_background;
    public static final int SECONDARY_BUTTON_TEXT = R.color.ql_text;
    public static final int listItemBackgroundEven = R.color.ql_background;
    public static final int listItemBackgroundOdd = R.color.ql_background_alternate;
    public static final int LEFT_BUTTON_BACKGROUND = R.drawable.ql_button_secondary_background;
    public static final int RIGHT_BUTTON_BACKGROUND = R.drawable.ql_button_right_background;
    public static final int TEXT_COLOR = R.color.ql_text;
    public static final int accentColor = R.color.ql_primary;
    public static final int titleTextColor = R.color.ql_text;
    public static final int titleText = R.color.ql_text;
    // the buy/sell ability page: the three order classes and the data area
    public static final int circleColor = R.color.stockinfo3_circle;
    public static final int squareColor = R.color.stockinfo3_square;
    public static final int starColor = R.color.stockinfo3_star;
    public static final int dataBackground = R.color.stockinfo3_data_background;
    // the finance analysis page
    public static final int titleColor = R.color.stockinfo3_title_text;
    public static final int valueColor = R.color.stockinfo3_value_text;
    public static final int dividerColor = R.color.stockinfo3_divider;
    /**
     * The ability chart keys each read their own stockinfo3_ resource.
     */
    public static final int abilityColor1 = R.color.stockinfo3_ability_grid;
    public static final int abilityColor3 = R.color.stockinfo3_ability_current;
    public static final int abilityColor4 = R.color.stockinfo3_ability_previous;
    /**
     * Both borrow quote-list resources, and settingBackground is a drawable id.
     */
    public static final int patentBackground = R.color.ql_background_alternate;
    public static final int settingBackground = R.drawable.ql_button_secondary_background;

    /**
     * The private constructor keeps the class from being instantiated. The keys declared after it
     * are ordinary static constants, and their place in the file does not matter.
     */
    private ThemeColors() {
    }
    /**
     * ADD_BUTTON_BACKGROUND, DELETE_BUTTON_BACKGROUND, TAB_BACKGROUND and their lower-case twins
     * are drawable ids.
     */
    public static final int ADD_BUTTON_BACKGROUND = R.drawable.settings_add_button_background;
    /**
     * settings_button_text_color is distinct from buttonTextColor (kernel_button_text) and
     * BUTTON_TEXT (ql_text).
     */
    public static final int BUTTON_TEXT_COLOR = R.color.settings_button_text_color;
    public static final int DELETE_BUTTON_BACKGROUND = R.drawable.settings_delete_button_background;
    /** The confirming button of an edit bar (the primary button). */
    public static final int CONFIRM_BUTTON_BACKGROUND = R.drawable.ql_button_primary_background;
    public static final int HIGHLIGHT_COLOR = R.color.settings_highlight_color;
    public static final int SUBSCRIBE_BACKGROUND = R.color.settings_subscribe_background;
    public static final int SUBTITLE_BACKGROUND = R.color.settings_subtitle_background;
    public static final int SUBTITLE_TEXT_COLOR = R.color.settings_subtitle_text_color;
    public static final int TAB_BACKGROUND = R.drawable.settings_tab_background;
    public static final int addButtonBackground = R.drawable.settings_add_button_background;
    public static final int deleteButtonBackground = R.drawable.settings_delete_button_background;
    /**
     * settings_subtitle_bar_background is a different resource from SUBTITLE_BACKGROUND.
     */
    public static final int subtitleBarBackground = R.color.settings_subtitle_bar_background;
    public static final int subtitleTextColor = R.color.settings_subtitle_text_color;
    /**
     * opt_content_background is different from contentBackground, which is ql_background.
     */
    public static final int CONTENT_BACKGROUND = R.color.opt_content_background;
    public static final int ERROR_TEXT = R.color.opt_error_text;
    public static final int SEARCH_TEXT_ERROR = R.color.opt_error_text;
    public static final int INPUT_TEXT = R.color.opt_input_text;
    public static final int SEARCH_TEXT_NORMAL = R.color.opt_input_text;
    public static final int SEARCH_BUTTON_BACKGROUND = R.drawable.opt_search_button_background;
    public static final int SEARCH_BUTTON_TEXT = R.color.opt_search_button_text;
    public static final int SPEAK_BUTTON_BACKGROUND = R.drawable.opt_speech_button_background;
    public static final int SPEECH_BUTTON_BACKGROUND = R.drawable.opt_speech_button_background;
    public static final int TAB_SELECTED = R.color.opt_tab_selected;
    public static final int TEXT_LIGHT = R.color.opt_text_light;
    /**
     * A drawable id despite its name, so it must be resolved as a drawable rather than as a
     * colour.
     */
    public static final int actionButtonColor = R.drawable.opt_action_button_background;
    public static final int inputBackgroundColor = R.color.opt_input_background;
    public static final int menuItemEvenBackground = R.color.opt_menu_item_even;
    public static final int menuItemOddBackground = R.color.opt_menu_item_odd;
    /**
     * Three similar names map to three resources: normalTextColor uses opt_normal_text, normalText
     * uses kernel_normal_text and NORMAL_TEXT uses detail_primary_text.
     */
    public static final int normalTextColor = R.color.opt_normal_text;
    public static final int panelBackground = R.color.opt_panel_background;
    public static final int selectorBackground = R.color.opt_selector_background;
    public static final int underlineColor = R.color.opt_underline;

    // Detail pages' texts
    public static final int DEFAULT_TEXT = R.color.detail_default_text;
    /**
     * detail_default_text, which is not the same as ColorKey.DEFAULT_TEXT (theme_text).
     */
    public static final int VOLUME_TEXT = R.color.detail_volume_text;
    public static final int PRIMARY_TEXT = R.color.detail_primary_text;
    public static final int SECONDARY_TEXT = R.color.detail_secondary_text;
    public static final int DIVIDER = R.color.detail_divider;
    public static final int common_font = R.color.detail_common_font;
    /**
     * EMPTY_VALUE_COLOR and textTitle share detail_secondary_text with SECONDARY_TEXT.
     */
    public static final int EMPTY_VALUE_COLOR = R.color.detail_secondary_text;
    /** The piecemeal-deal page: head and content backgrounds, titles, bid (buy) and ask (sell) values. */
    public static final int backgroundHead = R.color.detail_background_head;
    public static final int backgroundContent = R.color.detail_background_content;
    public static final int textTitle = R.color.detail_secondary_text;
    public static final int textBuy = R.color.detail_text_buy;
    public static final int textSell = R.color.detail_text_sell;
    /**
     * The charts_ keys cover header, tab and price-direction colours. upColor, downColor and
     * flatColor are separate resources from textBuy and textSell.
     */
    public static final int headerBackgroundColor = R.color.charts_header_background;
    public static final int headerTextColor = R.color.charts_header_text;
    public static final int tabText = R.color.charts_tab_text;
    public static final int upColor = R.color.charts_up;
    public static final int downColor = R.color.charts_down;
    public static final int NORMAL_TEXT = R.color.detail_primary_text;
    public static final int hintTextColor = R.color.trade_hint_text;
    /**
     * The same resource as ThemeAttr.editTextColor, so either class gives the same colour for this
     * name.
     */
    public static final int editTextColor = R.color.opt_input_text;
    public static final int flatColor = R.color.charts_flat;
    public static final int LIMIT_TEXT = R.color.charts_limit_text;
    /**
     * Shares detail_primary_text with PRIMARY_TEXT and NORMAL_TEXT.
     */
    public static final int ACTION_BAR_TEXT = R.color.detail_primary_text;
    // The legal persons page
    public static final int selectedText = R.color.ql_text_selected;
    /**
     * tabTextColor and tabText share charts_tab_text, and selectedText shares ql_text_selected
     * with TEXT_SELECTED and selectedTextColor.
     */
    public static final int tabTextColor = R.color.charts_tab_text;
    public static final int lineColor = R.color.ql_line_first;
    // the stock detail (style 3) and the double stock detail frame
    public static final int searchText = R.color.detail_search_text;
    /**
     * Each of these detail keys reads its own detail_ resource, and no other key in this class
     * shares it.
     */
    public static final int topItemBackground = R.color.detail_top_item_background;
    public static final int separator = R.color.detail_separator;
    public static final int moreText = R.color.detail_more_text;
    public static final int moreBackground = R.color.detail_more_background;
    public static final int cardBackground = R.color.detail_card_background;
    public static final int codeAndTimeBackground = R.color.detail_code_and_time_background;
}
