/*
 * Gathers three enums used across the app inside a holder class that cannot be instantiated.
 * EventType pairs each page constant with a fixed event name and resolves names back to constants
 * through fromEventName, which builds a shared static map on its first non-null call and then
 * falls back to a scan of all constants. ObserverType and CustomListType are plain constant sets
 * with no data or lookup of their own. Constant order matters in each enum here, because ordinal()
 * follows declaration position.
 */
package com.drateto.variable.object;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumerations shared across the app: the pages (events) the main activity opens, the kinds of
 * observer notifications, and the custom list groups.
 */
public final class EnumSet {

    /**
     * Private and empty so the class is never instantiated; it exists only to hold the nested
     * enums, which are reached as EnumSet.EventType and so on.
     */
    private EnumSet() {
    }

    /**
     * One constant per page. Each carries the "FunctionEvent" name that bundles use for it; the
     * constant's name() is the fragment tag and back-stack name, and its ordinal() is handed to the
     * page as the "EventType" argument.
     */
    public enum EventType {
        // ordinal 0 is what a page opened inside another (no "EventType" argument) reads
        NONE("None"),
        /**
         * Ordinals follow declaration order: STOCK_DETAIL is 1 as the first constant after NONE,
         * so inserting or moving any constant shifts the ordinal of every constant below it and
         * changes any value derived from ordinal().
         */
        STOCK_DETAIL("StockDetail"),
        TRANSACTIONDETAIL("TransactionDetail"),
        STOCK_NEWS_LIST("StockNewsList"),
        TREND_ANALYSIS("TrendAnalysis"),
        STOCK_INFO_MENU("StockInfoMenu"),
        MINUTE_PRICE("MinutePrice"),
        FINANCE_LIST_MANAGER("FinanceListManager"),
        FINANCE_ANALYSIS("FinanceAnalysis"),
        DETAIL_QUOTE_FRAME("DetailQuoteFrame"),
        BEST_FIVE_FRAME("BestFiveFrame"),
        ALERT_NOTIFICATION("AlertNotification"),
        TECHNIQUE_DIAGRAM("TechniqueDiagram"),
        ODD_LOT_DETAIL("OddLotDetail"),
        WEB_AFTER_VIEW_V2("WebAfterViewV2"),
        TV_STOCK_DETAIL("TVStockDetail"),
        /**
         * The constant name has MINUTES while the event name has Minute; fromEventName accepts
         * either form, the event name through the map and the constant name through the scan.
         */
        TV_MINUTES_PRICE("TVMinutePrice"),
        SYSTEM_SETTING_CUSTOM("SystemSettingCustom"),
        NEW_STOCK_DETAIL("NewStockDetail"),
        /**
         * The event name is lowercase after its first letter, so a lookup of "GubaStock" misses
         * the case-sensitive map and is found only by the case-insensitive scan.
         */
        GUBA_STOCK("Gubastock"),
        CHARGE("Charge"),
        USAGE_PERMISSION_DESCRIPTION("UsagePermissionDescription"),
        /**
         * Resolvable by its event name or by the constant name as spelled here; these two differ
         * in more than case, so the constant-name form matches only through the name() test in the
         * scan.
         */
        TV_TRANSACTION_DERTAIL("TVTransactionDetail"),
        TV_COMPLEX_PRICE("TVComplexPrice"),
        /**
         * The event name differs from the constant name, so code filling a bundle must call
         * getEventName(); name() gives the constant text, which fromEventName still accepts
         * through its scan.
         */
        TRANSACTIONDETAIL_COLUMN_SETTING("ClassicTransactionDetailColumnSetting"),
        STOCK_NOTE("NoteBook"),
        STOCK_DETAIL_V3_PAGE("StockDetailV3Page"),
        /**
         * Worked lookup: "SO_Order" hits the map; "SO_ORDER" misses it and matches name() in the
         * scan; "so_order" fails both exact tests and matches the event name ignoring case.
         */
        SO_ORDER("SO_Order"),
        RT_DIAGRAM("RTDiagram"),
        LOGIN_MANAGER("LoginManager"),
        FINANCE_LIST_MANAGERV2("FinanceListManagerV2"),
        /**
         * The event name equals the constant name, so both forms resolve on the first map lookup.
         */
        F10("F10"),
        MENU("Menu"),
        ACTIVE_BACK("ActiveBack"),
        RESTART_PROGRAM("RestartProgram"),
        GET_SERVER("GetServer"),
        PHONE("Phone"),
        MENU_PAGE("MenuPage"),
        MENU_GRID("MenuGrid"),
        MENU_LIST("MenuList"),
        MENU_LIST2("MenuList2"),
        LEFT_MAIN("LeftMain"),
        SERVICE_MENU("ServiceMenu"),
        HEADER_MENU("HeaderMenu"),
        ITEM_MENU("ItemMenu"),
        FUNCTION_LIST("FunctionList"),
        FUNCTION_PAGER("FunctionPager"),
        OPTION_T_FRAME("OptionTFrame"),
        BLANK("Blank"),
        SIMPLE_LIST("SimpleList"),
        SIMPLE_ACTION_BAR("SimpleActionBar"),
        MENU_ACTION_BAR("MenuActionBar"),
        IMAGE_ACTION_BAR("ImageActionBar"),
        ACTION_BAR_TITLE("ActionBarTitle"),
        ACTION_BAR_LONG_BUTTON("ActionBarLongButton"),
        ACTION_MENU("ActionMenu"),
        ACTION_BAR("ActionBar"),
        ACTION_BAR2("ActionBar2"),
        /**
         * Ordinal 58, the last of the contiguous run that starts at STOCK_DETAIL; ACCOUNTS_V2
         * below it is 59 and ACCOUNT_MANAGER is 60.
         */
        ACCOUNTS_DETAIL("AccountsDetail"),
        /** The one-list account page's own name (its menu actions are dispatched under it). */
        ACCOUNTS_V2("AccountsV2"),
        ACCOUNT_MANAGER("AccountManager"),
        ADD_ACCOUNT("AddAccount"),
        ADD_CUSTOM_LIST("AddCustomList"),
        ADD_NOTE("AddNote"),
        ADD_WATCH_TRADE_ACCOUNT("AddWatchTradeAccount"),
        ALERT_CONDITION("AlertCondition"),
        ALERT_SETTING("AlertSetting"),
        APP_EXCUTE_SETTING("AppExcuteSetting"),
        APP_EXCUTE_SETTING_SUB("AppExcuteSettingSub"),
        AUTO_LOGOUT("AutoLogout"),
        CERTIFICATION_NOTICE_MESSAGE("CertificationNoticeMessage"),
        /**
         * Unlike its neighbours, the event name starts lowercase; the exact map lookup needs that
         * casing, while the scan accepts any casing.
         */
        CHANGE_SHOW_MODE("changeShowMode"),
        COOPERATION_AREA_DETAIL("CooperationAreaDetail"),
        COOPERATION_AREA_SUB_MENU("CooperationAreaSubMenu"),
        CROSS_EXCHANGE_V2("CrossExchangeV2"),
        CS_CENTER("CSCenter"),
        DEAL_VOL_FRAME("DealVolFrame"),
        EMPTY_FRAM("EmptyFram"),
        EO_ORDER("EO_Order"),
        EO_ORDER_FUTURE("EO_Order_Future"),
        EO_ORDER_OPTION("EO_Order_Option"),
        EXCLUDE_DR_CALCULATOR("ExcludeDRCalculator"),
        EXCLUDE_DR_CALCULATOR_V3("ExcludeDRCalculatorV3"),
        FBS_CHANGE_THEME("FBSChangeTheme"),
        FINANCE_IN_OUT("FinanceInOut"),
        FINANCE_K_BAR("FinanceKBar"),
        FINANCE_LIST_COLUMN("FinanceListColumn"),
        FINANCE_LIST_EDIT_MANAGER("FinanceListEditManager"),
        FINANCE_NEWS_DETAIL("FinanceNewsDetail"),
        FINANCE_NEWS_LIST("FinanceNewsList"),
        FINGER_TOUCH_ACCOUNT("FingerTouchAccount"),
        FO_ORDER_FUTURE("FO_Order_Future"),
        FO_ORDER_OPTION("FO_Order_Option"),
        FO_ORDER_STOP("FO_Order_Stop"),
        FO_ORDER_TOUCH("FO_Order_Touch"),
        FO_ORDER_TOUCH_FUTURES("FO_Order_Touch_Futures"),
        FO_ORDER_TOUCH_OPTION("FO_Order_Touch_Option"),
        FUNDATION_INFO_FRAME("FundationInfoFrame"),
        FUTURES_SPEED_ORDER("FuturesSpeedOrder"),
        FUTURE_SEARCH_FRAME("FutureSearchFrame"),
        GO_ORDER("GO_Order"),
        GUBACONTENT("Gubacontent"),
        GUBAHOTBAR("Gubahotbar"),
        GUBALOGIN("Gubalogin"),
        GUBAPOST("Gubapost"),
        GUBAREGISTER("Gubaregister"),
        GUBAUSER_DETIAL("Gubauser_detial"),
        INDEX_FUNDS_FLOW_LANDSCAPE("IndexFundsFlowLandscape"),
        INDEX_FUNDS_FLOW_PORTRAIT("IndexFundsFlowPortrait"),
        INTERNATIONAL_LIST_EDIT_MANAGER("InternationalListEditManager"),
        INVEST_ADD_PRODUCT("InvestAddProduct"),
        INVEST_CALCULATING("InvestCalculating"),
        INVEST_CALCULATING_V3("InvestCalculatingV3"),
        INVEST_CLOSE_POSITION("InvestClosePosition"),
        INVEST_REALIZE_COLUMN("InvestRealizeColumn"),
        INVEST_UNREALIZE_COLUMN("InvestUnrealizeColumn"),
        JIANG_BO_DIAGRAM("JiangBoDiagram"),
        L_MB_MTK1("L_MB_MTK1"),
        L_MB_MTK2("L_MB_MTK2"),
        L_MB_MTK_CONTENT("L_MB_MTK_CONTENT"),
        MOBILE_AUTHORIZE("MobileAuthorize"),
        MOBILE_AUTHORIZE_CHANGE_NUMBER("MobileAuthorizeChangeNumber"),
        NATIVE_AFTER_VIEW_V2("NativeAfterViewV2"),
        NATIVE_SP_NEW_CORP("NativeSpNewCorp"),
        NEWS_LIST("NewsList"),
        NEW_STOCK_DETAIL_NATIVE_AFTER_VIEW_V2("NewStockDetail_NativeAfterViewV2"),
        NEW_STOCK_DETAIL_NATIVE_SP_BROKER("NewStockDetail_NativeSpBroker"),
        NEW_STOCK_DETAIL_NATIVE_SP_CORP("NewStockDetail_NativeSpCorp"),
        NEW_STOCK_DETAIL_NATIVE_STOCK_INFO_V2("NewStockDetail_NativeStockInfo_V2"),
        NEW_STOCK_DETAIL_SETTING("NewStockDetailSetting"),
        NEW_STOCK_DETAIL_STOCK_INFO_MENU("NewStockDetail_StockInfoMenu"),
        ODDLOT_ORDER("ODDLOT_Order"),
        ODD_FINANCE_LIST_MANAGER("OddFinanceListManager"),
        ODD_QUOTE_TAB_PAGE_FRAME("OddQuoteTabPageFrame"),
        OFFLINE_PUSH_DESCRIPTION("OfflinePushDescription"),
        OFFLINE_PUSH_SETTING("OfflinePushSetting"),
        OPTION_SEARCH_FRAME("OptionSearchFrame"),
        OPTION_SPEED_ORDER("OptionSpeedOrder"),
        OVER_SEAS_SPEED_ORDER("OverSeasSpeedOrder"),
        OVER_SEA_OPTION_SUB_MENU("OverSeaOptionSubMenu"),
        OVER_SEA_OPTION_T_FRAME("OverSeaOptionTFrame"),
        OVER_SEA_SUB_MENU("OverSeaSubMenu"),
        PATENT("PATENT"),
        PERSONAL_INFO("PersonalInfo"),
        PERSONAL_MESSAGE_DETAIL("PersonalMessageDetail"),
        PERSONAL_MESSAGE_LIST("PersonalMessageList"),
        PUSH_MESSAGE_SETTING("PushMessageSetting"),
        RULE_CONFIRM("RuleConfirm"),
        RULE_CONFIRM_V2("RuleConfirmV2"),
        SCREEN("Screen"),
        SECURITIES_NOTIFICATION("SECURITIES_NOTIFICATION"),
        SELF_EDIT_EASY_FRAM("SelfEditEasyFram"),
        SHOW_HTML_PAGE("ShowHtmlPage"),
        SHOW_MODE("ShowMode"),
        SHOW_TRADE_WEB_URL("ShowTradeWebUrl"),
        SHOW_WEB_URL("ShowWebUrl"),
        SHOW_WEB_VIEW("ShowWebView"),
        SMART_CHOOSE_ADD("SmartChooseAdd"),
        SMART_CHOOSE_EDIT("SmartChooseEdit"),
        SMART_GROUP_CHANGE_FRAM("SmartGroupChangeFram"),
        SMART_GROUP_HISTORY_FRAGMENT("SmartGroupHistoryFragment"),
        STOCK_DETAIL_LAYOUT_EDIT("StockDetailLayoutEdit"),
        STOCK_NEWS_DETAIL("StockNewsDetail"),
        STOCK_OPTION_CALCULATOR("StockOptionCalculator"),
        STOCK_OPTION_LIST_V2("StockOptionListV2"),
        STOCK_OPTION_TARGET("StockOptionTarget"),
        STOCK_OPTON_CALCULATE_RESULT("StockOptonCalculateResult"),
        STOCK_SPEED_ORDER("StockSpeedOrder"),
        STOCK_WARRANT_RISK_HEDGING("StockWarrantRiskHedging"),
        STOCK_WARRANT_RISK_HEDGING_TABLE("StockWarrantRiskHedgingTable"),
        SUB_BROKERAGE_ORDER("SubBrokerageOrder"),
        SUB_BROKERAGE_SPEED_ORDER("SubBrokerageSpeedOrder"),
        SYSTEM_AGREEMENT("SYSTEM_AGREEMENT"),
        SYSTEM_VERSION("SYSTEM_VERSION"),
        TV_MAIN_MENU("TVMainMenu"),
        TV_MOBILE_AUTHORIZE_CHANGE_NUMBER("TvMobileAuthorizeChangeNumber"),
        TV_RULE_CONFIRM("TVRuleConfirm"),
        TYPE_QUOTE_CN("TypeQuoteCN"),
        TYPE_QUOTE_FRAME_STAGE_THREE("TypeQuoteFrameStageThree"),
        TYPE_QUOTE_HK("TypeQuoteHK"),
        TYPE_QUOTE_LIST_FRAME("TypeQuoteListFrame"),
        TYPE_QUOTE_US("TypeQuoteUS"),
        WARRANT_FILTER("WarrantFilter"),
        WARRANT_POPULAR_RANK("WarrantPopularRank"),
        WATCH_TRADE_ACCOUNT("WatchTradeAccount"),
        WEB_AFTER_VIEW("WebAfterView"),
        // investment tools and smart stock picking
        INVEST_SEARCH("InvestSearch"),
        FINANCE_TOOLS("FinanceTools"),
        SMART_CHOOSE_MAIN("SmartChooseMain"),
        SMART_CUSTOM_PAGE("SmartCustomPage"),
        SMART_FEATURED_PAGE("SmartFeaturedPage"),
        SMART_INDEX_FLAG_PAGE("SmartIndexFlagPage"),
        SMART_EDIT_GROUP("SmartEditGroup"),
        /**
         * The event name lacks the SMART prefix of the constant, so text built from name() and
         * text built from getEventName() differ; both still resolve through fromEventName.
         */
        SMART_CROSS_DAY_DELETED("CrossDayDeleted"),
        SMART_CHOOSE_STOCK_V3("SmartChooseStockV3"),
        SMART_CHOOSE_STOCK_V4("SmartChooseStockV4"),
        // easy mode (function.mtkeasy): its menu, the five tabs it hosts, and the two edit pages
        EASY_MENU("EasyMenu"),
        /**
         * If another constant ever took the same event name as one of these, the later put in
         * fromEventName would replace the earlier constant in the map, while the scan would still
         * return the earlier one first.
         */
        EASY_HOME_PAGE("HomePage"),
        EASY_SELF_CHOOSE("SelfChoose"),
        EASY_PRICE("EasyPrice"),
        EASY_INFORMATION("EasyInformation"),
        EASY_ABOUT_ME("AboutMe"),
        EDIT_EASY_MANAGER("EditEasyManager"),
        // the TV list editor
        TV_FINANCE_LIST_EDIT("TVFinanceListEdit"),
        // the TV main menu's news pages (its center area): finance news of a market, a stock's
        // news, and their articles
        TV_FINANCE_NEWS_LIST("TVFinanceNewsList"),
        TV_FINANCE_LIST("TVFinanceList"),
        TV_SELF_CHOOSE("TVSelfChoose"),
        TV_STOCK_OFFERS("TVStockOffers"),
        TV_MOBILE_AUTHORIZE("TVMobileAuthorize"),
        TV_NEWS_DETAIL("TVNewsDetail"),
        TV_STOCKS_NEWS("TVStocksNews"),
        TV_STOCK_NEWS_DETAIL("TVStockNewsDetail"),
        // a stock's 五檔, 選股雷達's group chooser, 加入自選股's keyboard and 技術線圖 (the TV stock menu)
        TV_BEST_FIVE("TVBestFive"),
        TV_COMPLEX_CHOOSE("TVComplexChoose"),
        TV_ADD_STOCK("TVAddStock"),
        TV_TECH_DIAGRAM("TVTechDiagram"),
        // trading: speed order settings, branch list and its web map
        SPEED_ORDER_PREFERENCE("SpeedOrderPreference"),
        BRANCH_LIST("BranchList"),
        WEB_GOOGLE_MAP("WEB_GOOGLE_MAP"),
        // entry pages of the main menu: the warrant menu, world markets, cooperation areas, hot
        // forum bars, the news menu, the tabbed settings, the quotes by market and class, the
        // overseas options, the shortcut toolbar's editor
        STOCK_OPTION_V2("StockOptionV2"),
        TYPE_QUOTE_FRAME("TypeQuoteFrame"),
        MARKET_LIST("MarketList"),
        COOPERATION_AREA("CooperationArea"),
        HOT_GUBA("HotGuba"),
        NEWS_LIST2("NewsList2"),
        SYSTEM_SETTING_CUSTOM_V2("SystemSettingCustomV2"),
        OVER_SEA_OPTION_FRAME("OverSeaOptionFrame"),
        /**
         * The semicolon after the last constant ends the list; constants appended after this one
         * get the next ordinals and leave the existing ones unchanged, unlike insertions above.
         */
        SHORT_CUT_EDIT_MANAGER("ShortCutEditManager");


        /**
         * Maps event name to constant; null until the first non-null call to fromEventName fills
         * it, then shared by all threads and written once under the class lock.
         */
        private static Map<String, EventType> byEventName;

        /**
         * Set once by the constructor from each constant's argument and never changed afterwards.
         */
        private final String eventName;

        EventType(String eventName) {
            this.eventName = eventName;
        }

        /**
         * The name used as "FunctionEvent" in a function bundle.
         */
        public String getEventName() {
            return eventName;
        }

        /**
         * Looks a "FunctionEvent" name up; the constant's own name is accepted too. Returns null
         * for an unknown or null name.
         */
        public static EventType fromEventName(String name) {
            // A null name returns before the lock, so it never triggers building the map.
            if (name == null) {
                return null;
            }
            // Every caller takes the class lock before reading the field, so the map assigned
            // inside is visible to each thread that reads it after the block.
            synchronized (EventType.class) {
                if (byEventName == null) {
                    // Filled in a local map and stored in the field only when complete; with
                    // duplicate event names the constant later in declaration order would
                    // overwrite the earlier one.
                    Map<String, EventType> map = new HashMap<>();
                    for (EventType type : values()) {
                        map.put(type.eventName, type);
                    }
                    byEventName = map;
                }
            }
            // Exact, case-sensitive match on the event name, e.g. "Charge" returns CHARGE.
            EventType type = byEventName.get(name);
            if (type != null) {
                return type;
            }
            // Fallback scan in declaration order: the first constant whose name() equals the input
            // exactly, or whose event name equals it ignoring case, wins, so "CHARGE" and "charge"
            // both return CHARGE. The scan runs on every map miss, so an unknown name costs a full
            // pass over all constants.
            for (EventType t : values()) {
                if (t.name().equals(name) || t.eventName.equalsIgnoreCase(name)) {
                    return t;
                }
            }
            // Reached only when neither the map nor the scan matched, so callers must handle a
            // null result.
            return null;
        }
    }

    /**
     * What an observer is told about: window (page) changes and touches, stock and call changes,
     * pushes, and notifications.
     */
    public enum ObserverType {
        /**
         * No constant carries data and there is no string lookup; converting text would go through
         * valueOf, which throws IllegalArgumentException for an unknown name instead of returning
         * null as EventType.fromEventName does.
         */
        WINDOW_CHANGE,
        WINDOW_TOUCH,
        NOTIFICATION_WINDOW_CHANGE,
        NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
        STOCK_CHANGE,
        STOCK_PUSH,
        CALL_CHANGE,
        /**
         * A separate type from EventType.ALERT_NOTIFICATION despite the same name; the two are
         * never equal.
         */
        ALERT_NOTIFICATION,
        NOTIFICATION_RECEIVER,
        RTD_CHANGE
    }

    /**
     * Groups of custom (self-chosen) stock lists.
     */
    public enum CustomListType {
        /**
         * Constant order sets ordinal(): ALL is 0, SECURITIES 1, DRATETO 2, so anything that
         * stores ordinals depends on this order.
         */
        ALL,
        SECURITIES,
        DRATETO
    }
}
