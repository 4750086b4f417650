package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.variable.object.EnumSet;

import java.util.EnumMap;
import java.util.Map;

/**
 * Opens pages by EnumSet.EventType: the page table names the fragment class of every page, and
 * openEvent creates it and shows it in a container. Later parts add their pages to the table
 * (one line each in the static block, or register(...) at run time).
 *
 * The table holds class names rather than classes so that a page whose part is not yet in the
 * build is simply not available (openEvent returns false) instead of keeping the kernel out.
 */
public class FinanceGroupAdapter {

    private static final String TAG = "FinanceGroupAdapter";

    /** Creates a page's fragment; for pages that need more than a no-argument constructor. */
    public interface PageFactory {
        Fragment create(Activity activity, Bundle config);
    }

    private static final Map<EnumSet.EventType, String> PAGE_CLASSES = new EnumMap<>(EnumSet.EventType.class);
    private static final Map<EnumSet.EventType, PageFactory> PAGE_FACTORIES = new EnumMap<>(EnumSet.EventType.class);

    private static final String P = "com.drateto.function.";

    /** Events that open another event's page, as that event (the page reads its event's name). */
    private static final Map<EnumSet.EventType, EnumSet.EventType> ALIASES = new EnumMap<>(EnumSet.EventType.class);

    static {
        // Menus, action bars, function list and pager
        page(EnumSet.EventType.MENU_PAGE, P + "MenuPageFragment");
        page(EnumSet.EventType.MENU_LIST, P + "MenuListFragment");
        page(EnumSet.EventType.MENU_LIST2, P + "MenuListFragment2");
        page(EnumSet.EventType.LEFT_MAIN, P + "LeftMainFragment");
        page(EnumSet.EventType.SERVICE_MENU, P + "ServiceMenuFragment");
        page(EnumSet.EventType.HEADER_MENU, P + "HeaderMenuFragment");
        page(EnumSet.EventType.ITEM_MENU, P + "ItemMenuFragment");
        page(EnumSet.EventType.FUNCTION_PAGER, P + "FunctionPagerFrame");
        page(EnumSet.EventType.OPTION_T_FRAME, P + "OptionTFrameV3");
        page(EnumSet.EventType.BLANK, P + "BlankFragment");
        page(EnumSet.EventType.SIMPLE_LIST, P + "SimpleListFragment");
        page(EnumSet.EventType.ACTION_BAR, P + "ActionBarFragment");
        page(EnumSet.EventType.ACTION_BAR2, P + "ActionBarFragment2");
        page(EnumSet.EventType.SIMPLE_ACTION_BAR, P + "SimpleActionBarFragment");
        page(EnumSet.EventType.MENU_ACTION_BAR, P + "MenuActionBarFragment");
        page(EnumSet.EventType.IMAGE_ACTION_BAR, P + "ImageActionBarFragment");
        page(EnumSet.EventType.ACTION_BAR_TITLE, P + "ActionBarTitleFragment");
        page(EnumSet.EventType.ACTION_BAR_LONG_BUTTON, P + "ActionBarLongButtonFragment");
        page(EnumSet.EventType.ACTION_MENU, P + "ActionMenuFragment");
        page(EnumSet.EventType.ACTIVE_BACK, P + "MenuActionBarFragment");
        page(EnumSet.EventType.TV_MAIN_MENU, P + "KeyEventHub");
        // easy mode and TV pages
        page(EnumSet.EventType.EASY_MENU, P + "mtkeasy.MenuFragment");
        page(EnumSet.EventType.EASY_HOME_PAGE, P + "mtkeasy.HomePageFragment");
        page(EnumSet.EventType.EASY_SELF_CHOOSE, P + "mtkeasy.EasySelfChooseFragment");
        page(EnumSet.EventType.EASY_PRICE, P + "mtkeasy.EasyPriceFragment");
        page(EnumSet.EventType.EASY_INFORMATION, P + "mtkeasy.InformationFragment");
        page(EnumSet.EventType.EASY_ABOUT_ME, P + "mtkeasy.EasyHomeFragment");
        page(EnumSet.EventType.SELF_EDIT_EASY_FRAM, P + "mtkeasy.EasyHomeFragment2");
        page(EnumSet.EventType.EDIT_EASY_MANAGER, P + "mtkeasy.EasyEditFragment");
        page(EnumSet.EventType.TV_COMPLEX_PRICE, P + "TvComplexFragment");
        page(EnumSet.EventType.TV_FINANCE_LIST_EDIT, P + "TvFinanceListEdit");
        page(EnumSet.EventType.TV_COMPLEX_CHOOSE, P + "ComplexChooseRightFragment");
        page(EnumSet.EventType.TV_ADD_STOCK, P + "StockKeyboardFragment");
        // the broker's announcement lists and their article (the settings pages send these)
        page(EnumSet.EventType.L_MB_MTK1, P + "NewsFragment");
        page(EnumSet.EventType.L_MB_MTK2, P + "NewsFragment");
        page(EnumSet.EventType.L_MB_MTK_CONTENT, P + "NewsDetailFragment3");
        // news, forum and web pages
        page(EnumSet.EventType.NEWS_LIST, P + "StockNewsListFragment");
        page(EnumSet.EventType.STOCK_NEWS_LIST, P + "StockNewsListFragment");
        page(EnumSet.EventType.STOCK_NEWS_DETAIL, P + "NewsDetailFragment");
        page(EnumSet.EventType.FINANCE_NEWS_LIST, P + "NewsListFragment4");
        page(EnumSet.EventType.FINANCE_NEWS_DETAIL, P + "FinanceNewsDetailFragment");
        page(EnumSet.EventType.F10, P + "NewsListFragment6");
        page(EnumSet.EventType.GUBA_STOCK, P + "GubaFragment");
        page(EnumSet.EventType.GUBACONTENT, P + "GubaContentFragment");
        page(EnumSet.EventType.GUBAHOTBAR, P + "GubaHotTopicFragment");
        page(EnumSet.EventType.GUBALOGIN, P + "LoginFragment");
        page(EnumSet.EventType.GUBAPOST, P + "GubaPostFragment");
        page(EnumSet.EventType.GUBAREGISTER, P + "GubaRegisterFragment");
        page(EnumSet.EventType.GUBAUSER_DETIAL, P + "ForumAuthorFragment");
        page(EnumSet.EventType.SHOW_WEB_VIEW, P + "ShowWebView");
        page(EnumSet.EventType.SHOW_WEB_URL, P + "ShowWebView");
        // the account pages send an address (webviewrul); the login and the agreements send none:
        // the page to open once signed in (TradeManager.tradeInfo's redirect). ShowWebView loads it as an address.
        PageFactory webAddress = new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                if (config != null) {
                    if (!config.containsKey("webviewrul")) {
                        config.putString("webviewrul", com.drateto.variable.object.trade.TradeManager.tradeInfo.getRedirectUrl());
                    }
                    config.putBoolean("webviewonlyrul", true);
                }
                return newPage(P + "ShowWebView");
            }
        };
        register(EnumSet.EventType.SHOW_HTML_PAGE, webAddress);
        register(EnumSet.EventType.SHOW_TRADE_WEB_URL, webAddress);
        page(EnumSet.EventType.SECURITIES_NOTIFICATION, P + "WebPageFragment");
        page(EnumSet.EventType.CS_CENTER, P + "WebPageFragment2");
        page(EnumSet.EventType.COOPERATION_AREA_DETAIL, P + "CooperationAreaDetail");
        page(EnumSet.EventType.COOPERATION_AREA_SUB_MENU, P + "CooperationSubMenuFragment");
        page(EnumSet.EventType.OVER_SEA_SUB_MENU, P + "OverSeaSubMenuFragment");
        // the TV main menu (KeyEventHub) opens these in its center area from its left menu and
        // lists: FunctionID / FunctionName, the list's raw reply with the article's index
        page(EnumSet.EventType.TV_FINANCE_NEWS_LIST, P + "NewsListFragment5");
        // 理財 (a market's list, FinanceMarketType), 股市行情 (the markets of MarketType's menu) and
        // 手機認證 (the stored number, to authorize or change it)
        page(EnumSet.EventType.TV_FINANCE_LIST, P + "FinanceListFragment4");
        // 首頁's watch group (the group id its row stored), the list the hub starts with
        page(EnumSet.EventType.TV_SELF_CHOOSE, P + "FinanceListFragment3");
        page(EnumSet.EventType.TV_STOCK_OFFERS, P + "StockOfferFragment");
        page(EnumSet.EventType.TV_MOBILE_AUTHORIZE, P + "MobileAuthorizeSettingFragment");
        page(EnumSet.EventType.TV_NEWS_DETAIL, P + "NewsDetailFragment4");
        page(EnumSet.EventType.TV_STOCKS_NEWS, P + "NewsListFragment");
        page(EnumSet.EventType.TV_STOCK_NEWS_DETAIL, P + "NewsDetailFragment2");
        // the login flow; "GetServer" opens it too
        page(EnumSet.EventType.LOGIN_MANAGER, P + "clipboard.LoginManager");
        // Agreements, mobile authorization, personal pages and the trade account pages
        page(EnumSet.EventType.RULE_CONFIRM, P + "AgreementFragment");
        page(EnumSet.EventType.RULE_CONFIRM_V2, P + "DisclaimerFragment");
        page(EnumSet.EventType.TV_RULE_CONFIRM, P + "RuleAuthorizeFragment");
        page(EnumSet.EventType.SYSTEM_AGREEMENT, P + "DeclarationFragment");
        page(EnumSet.EventType.CERTIFICATION_NOTICE_MESSAGE, P + "CertificationNoticeFragment");
        page(EnumSet.EventType.MOBILE_AUTHORIZE, P + "MobileAuthorizeFragment");
        page(EnumSet.EventType.MOBILE_AUTHORIZE_CHANGE_NUMBER, P + "MobileAuthorizeChangeNumberFragment");
        page(EnumSet.EventType.TV_MOBILE_AUTHORIZE_CHANGE_NUMBER, P + "MobileAuthorizeChangeNumberFragment");
        page(EnumSet.EventType.PERSONAL_MESSAGE_LIST, P + "PersonalMessageFragment");
        page(EnumSet.EventType.PERSONAL_MESSAGE_DETAIL, P + "PersonalMessageDetailFragment");
        page(EnumSet.EventType.USAGE_PERMISSION_DESCRIPTION, "com.dralavia.RiskAgreementFragment");
        page(EnumSet.EventType.ACCOUNT_MANAGER, "com.drateto.trade.account.AccountEditorFragment");
        page(EnumSet.EventType.ADD_ACCOUNT, "com.drateto.trade.account.AccountWebFragment");
        page(EnumSet.EventType.WATCH_TRADE_ACCOUNT, "com.drateto.trade.account.WatchAccountManagerFragment");
        page(EnumSet.EventType.ADD_WATCH_TRADE_ACCOUNT, "com.drateto.trade.account.AccountPasswordFragment");
        page(EnumSet.EventType.FINGER_TOUCH_ACCOUNT, "app.dravatec.FingerTouchFragment");
        // the trade account list; with Config "args" (PassArguments of the list) the page of one account function;
        // the broker's "v2" accounts (ACCInfo.isUsingAccountsV2) get the one-list account page
        register(EnumSet.EventType.ACCOUNTS_DETAIL, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                if (config != null && config.containsKey("args")) {
                    return newPage("com.drateto.trade.account.AccountsDetail");
                }
                return newPage(com.drateto.securities.object.ACCInfo.getInstance().isUsingAccountsV2
                        ? "com.drateto.trade.account.AccountsFragment2" : "com.drateto.trade.account.AccountsFragment");
            }
        });
        page(EnumSet.EventType.ACCOUNTS_V2, "com.drateto.trade.account.AccountsFragment2");
        page(EnumSet.EventType.GUBALOGIN, P + "LoginFragment");
        // concrete menu grids and function lists
        page(EnumSet.EventType.MENU_GRID, P + "IndexQuoteFragment");
        page(EnumSet.EventType.FUNCTION_LIST, P + "QuoteMenuPage");
        page(EnumSet.EventType.TYPE_QUOTE_CN, P + "QuoteMenuPage");
        page(EnumSet.EventType.TYPE_QUOTE_HK, P + "ServiceMenuFragment");
        page(EnumSet.EventType.TYPE_QUOTE_US, P + "QuoteMenuFragment");
        page(EnumSet.EventType.TYPE_QUOTE_LIST_FRAME, P + "QuoteListFragment2");
        page(EnumSet.EventType.TYPE_QUOTE_FRAME_STAGE_THREE, P + "TypeQuoteFragment2");
        // the classical look (ShowMode 3, GlobalConfig.buildNumber 3) lists in the viewpager list
        register(EnumSet.EventType.FINANCE_LIST_MANAGER, build3(P + "classical.FinanceListManagerViewPager", P + "FinanceListManager"));
        page(EnumSet.EventType.FINANCE_LIST_MANAGERV2, P + "FinanceListManagerV2");
        page(EnumSet.EventType.ODD_FINANCE_LIST_MANAGER, P + "FinanceListManagerV2");
        page(EnumSet.EventType.FINANCE_LIST_EDIT_MANAGER, P + "FinanceListEditFragment");
        page(EnumSet.EventType.INTERNATIONAL_LIST_EDIT_MANAGER, P + "InternationalEditFragment");
        page(EnumSet.EventType.FINANCE_LIST_COLUMN, P + "FinanceColumnSettingFragment");
        page(EnumSet.EventType.ADD_CUSTOM_LIST, P + "AddCustomListFragment");
        page(EnumSet.EventType.CROSS_EXCHANGE_V2, P + "CrossExchangeFragment");
        // Speed order settings, branch list and its web map
        page(EnumSet.EventType.SPEED_ORDER_PREFERENCE, "com.drateto.trade.speedorder.SpeedOrderPreferenceFragment");
        page(EnumSet.EventType.BRANCH_LIST, "com.drateto.trade.secarea.BranchListFragment");
        page(EnumSet.EventType.WEB_GOOGLE_MAP, "com.drateto.trade.secarea.WebMapFragment");
        // order pages: NewOrderFrame picks its order page by the FunctionEvent in its arguments
        page(EnumSet.EventType.SO_ORDER, "com.drateto.trade.order.NewOrderFrame");
        page(EnumSet.EventType.ODDLOT_ORDER, "com.drateto.trade.order.NewOrderFrame");
        page(EnumSet.EventType.FO_ORDER_FUTURE, "com.drateto.trade.order.NewOrderFrame");
        page(EnumSet.EventType.FO_ORDER_OPTION, "com.drateto.trade.order.NewOrderFrame");
        page(EnumSet.EventType.GO_ORDER, "com.drateto.trade.order.NewOrderFrame");
        // the quote menus' sub-brokerage order button: the sub-brokerage order frame
        ALIASES.put(EnumSet.EventType.SUB_BROKERAGE_ORDER, EnumSet.EventType.GO_ORDER);
        page(EnumSet.EventType.EO_ORDER_FUTURE, "com.drateto.trade.order.NewOrderFrame");
        page(EnumSet.EventType.EO_ORDER_OPTION, "com.drateto.trade.order.NewOrderFrame");
        page(EnumSet.EventType.EO_ORDER, "com.drateto.trade.order.NewOrderFrame");
        page(EnumSet.EventType.FO_ORDER_STOP, "com.drateto.trade.order.FuturesOptionStopPage");
        page(EnumSet.EventType.FO_ORDER_TOUCH, "com.drateto.trade.order.FuturesOptionStopPage");
        // the accounts page's futures / options condition orders: the same conditional order page
        page(EnumSet.EventType.FO_ORDER_TOUCH_FUTURES, "com.drateto.trade.order.FuturesOptionStopPage");
        page(EnumSet.EventType.FO_ORDER_TOUCH_OPTION, "com.drateto.trade.order.FuturesOptionStopPage");
        // speed orders (the market comes in the config as "marketType")
        page(EnumSet.EventType.STOCK_SPEED_ORDER, "com.drateto.trade.speedorder.futures.StockSpeedOrderFragment");
        page(EnumSet.EventType.SUB_BROKERAGE_SPEED_ORDER, "com.drateto.trade.speedorder.futures.StockSpeedOrderFragment");
        page(EnumSet.EventType.FUTURES_SPEED_ORDER, "com.drateto.trade.speedorder.futures.FuturesSpeedOrderFragment");
        page(EnumSet.EventType.OPTION_SPEED_ORDER, "com.drateto.trade.speedorder.futures.FuturesSpeedOrderFragment");
        page(EnumSet.EventType.OVER_SEAS_SPEED_ORDER, "com.drateto.trade.speedorder.futures.SpeedOrderOsfFragment");
        // System settings, push, charge, price alerts
        page(EnumSet.EventType.SYSTEM_SETTING_CUSTOM, P + "SystemSettingCustomFragment");
        page(EnumSet.EventType.APP_EXCUTE_SETTING, P + "AppExecuteSettingFragment");
        page(EnumSet.EventType.APP_EXCUTE_SETTING_SUB, P + "AppExecuteSettingFragment2");
        page(EnumSet.EventType.OFFLINE_PUSH_DESCRIPTION, P + "OfflinePushDescriptionFragment");
        page(EnumSet.EventType.OFFLINE_PUSH_SETTING, P + "OfflinePushSettingFragment");
        page(EnumSet.EventType.PUSH_MESSAGE_SETTING, P + "PushMessageSettingFragment");
        page(EnumSet.EventType.CHARGE, P + "ChargeSettingFragment");
        page(EnumSet.EventType.AUTO_LOGOUT, P + "OfflineSettingFragment");
        page(EnumSet.EventType.SYSTEM_VERSION, P + "SystemInfoFragment");
        page(EnumSet.EventType.ALERT_CONDITION, P + "AlertConditionFragment");
        page(EnumSet.EventType.ALERT_NOTIFICATION, P + "AlertNotificationFragment");
        page(EnumSet.EventType.ALERT_SETTING, P + "AlertConditionSettingFragment2");
        page(EnumSet.EventType.INDEX_FUNDS_FLOW_PORTRAIT, P + "ScreenRotateFragment");
        // the portrait page's rotate button: the funds flow of its market and title, full width
        page(EnumSet.EventType.INDEX_FUNDS_FLOW_LANDSCAPE, P + "FundsFlowFragment");
        // the custom settings' show-mode row ("IsFromSetting") opens the show-mode picker; the old
        // settings menu's "Screen" row, like its K-bar and in/out rows, the custom settings page
        // that holds the screen-on switch
        page(EnumSet.EventType.SHOW_MODE, P + "StockDetailModeSwitchFragment");
        page(EnumSet.EventType.SCREEN, P + "SystemSettingCustomFragment");
        SettingsPages.register();
        // investment tools; the add page has its own look in build 3
        page(EnumSet.EventType.INVEST_CALCULATING, P + "InvestCalculatingFragment");
        page(EnumSet.EventType.INVEST_CALCULATING_V3, P + "InvestCalculatingFragment2");
        register(EnumSet.EventType.INVEST_ADD_PRODUCT, build3(P + "InvestCalcFragment2", P + "InvestCalcFragment"));
        page(EnumSet.EventType.INVEST_CLOSE_POSITION, P + "InvestCalculatingAddProductFragment");
        page(EnumSet.EventType.INVEST_REALIZE_COLUMN, P + "RealizeColumnSettingFragment");
        page(EnumSet.EventType.INVEST_UNREALIZE_COLUMN, P + "UnrealizeColumnSettingFragment");
        page(EnumSet.EventType.INVEST_SEARCH, P + "InvestSearchFrame");
        page(EnumSet.EventType.FINANCE_TOOLS, P + "FinanceToolsFragment");
        // smart stock picking (function.mtksmart and the V3/V4 strategy menus)
        page(EnumSet.EventType.SMART_CHOOSE_MAIN, P + "mtksmart.SmartChooseMainPage");
        page(EnumSet.EventType.SMART_CUSTOM_PAGE, P + "mtksmart.SmartChooseFragment");
        page(EnumSet.EventType.SMART_FEATURED_PAGE, P + "mtksmart.SmartChooseFragment2");
        page(EnumSet.EventType.SMART_INDEX_FLAG_PAGE, P + "mtksmart.SmartIndexFlagFragment");
        page(EnumSet.EventType.SMART_CHOOSE_ADD, P + "mtksmart.SmartAddChooseFragment");
        // pages opened with faces, which each read a group's condition ids under its own name
        register(EnumSet.EventType.SMART_CHOOSE_EDIT, smartFaces(P + "mtksmart.SmartEditGroup"));
        register(EnumSet.EventType.SMART_EDIT_GROUP, smartFaces(P + "mtksmart.SmartEditGroup"));
        register(EnumSet.EventType.SMART_GROUP_CHANGE_FRAM, smartFaces(P + "mtksmart.SmartEditFragment"));
        register(EnumSet.EventType.SMART_GROUP_HISTORY_FRAGMENT, smartFaces(P + "mtksmart.SmartHistoryFragment"));
        page(EnumSet.EventType.SMART_CROSS_DAY_DELETED, P + "mtksmart.CrossDayDeletedPage");
        page(EnumSet.EventType.SMART_CHOOSE_STOCK_V3, P + "SmartChooseStockFragment");
        page(EnumSet.EventType.SMART_CHOOSE_STOCK_V4, P + "SmartChooseStockFragment2");
        // Stock detail frame, its pages, odd lot, notes and layout edit
        // the stock detail frame; where it is not in the build, the best-five frame (the item's
        // price line, ticks, best five and detail quote) of the selected item of "ItemSet"
        PageFactory stockDetail = new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                // the frame and its pages read the item list from the shared bundle (for
                // NewStockDetail too, which the frame itself does not prepare)
                com.drateto.function.util.FunctionUtil.prepareArguments(config);
                // build 3 (ShowMode 3) shows the V3 detail, whose four areas hold the "Simple"
                // pages that build 3 draws
                Fragment frame = newPage(P + (com.drateto.variable.object.GlobalConfig.buildNumber == 3
                        ? "StockDetailFragment4" : "StockDetailFrame"));
                if (frame != null) {
                    return frame;
                }
                return newPage(P + "BestFiveFragment2");
            }
        };
        register(EnumSet.EventType.STOCK_DETAIL, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                // build 0 opens a stock through the classic detail page: the detail pages it opens
                // for a result hand it their 功能 menu choice (NewStockDetail is the frame)
                if (com.drateto.variable.object.GlobalConfig.buildNumber == 0) {
                    return newPage(P + "classical.ClassicalStockDetailFragment");
                }
                return stockDetail.create(activity, config);
            }
        });
        register(EnumSet.EventType.NEW_STOCK_DETAIL, stockDetail);
        // the best-five frame (best five with its ticks); the plain best five where the frame's
        // tick pages are not in the build
        register(EnumSet.EventType.BEST_FIVE_FRAME, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                com.drateto.function.util.FunctionUtil.prepareArguments(config);
                Fragment frame = newPage(P + "BestFiveFragment2");
                return frame != null ? frame : newPage(P + "BestFiveFragment3");
            }
        });
        // the detail quote frame (chart over the detail quote); the detail quote alone where the
        // frame's chart page is not in the build
        register(EnumSet.EventType.DETAIL_QUOTE_FRAME, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                com.drateto.function.util.FunctionUtil.prepareArguments(config);
                Fragment frame = newPage(P + "DetailQuoteFrame2");
                return frame != null ? frame : newPage(P + "DetailQuoteFragment2");
            }
        });
        page(EnumSet.EventType.DEAL_VOL_FRAME, P + "DealVolumeFragment");
        page(EnumSet.EventType.TRANSACTIONDETAIL, P + "TransactionDetailFragment2");
        // the classic detail's 成交明細 (sent into its container classic_stock_main_fragment) is its own tick list
        register(EnumSet.EventType.TRANSACTIONDETAIL, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                return newPage(P + (activity.findViewById(IdRes.classic_stock_main_fragment) != null
                        ? "ClassicTransactionDetailFragment" : "TransactionDetailFragment2"));
            }
        });
        page(EnumSet.EventType.TRANSACTIONDETAIL_COLUMN_SETTING, P + "classical.ColumnSettingFragment");
        // the odd-lot page (best five, ticks, detail quote, deal volumes of the odd-lot trading)
        // reads its item from the config and the shared bundle, as the detail frame leaves them
        register(EnumSet.EventType.ODD_LOT_DETAIL, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                com.drateto.function.util.FunctionUtil.prepareArguments(config);
                return newPage(P + "OddLotFragment");
            }
        });
        page(EnumSet.EventType.ODD_QUOTE_TAB_PAGE_FRAME, P + "OddSectionTabFragment");
        page(EnumSet.EventType.STOCK_NOTE, P + "StockNoteFragment");
        page(EnumSet.EventType.ADD_NOTE, P + "NoteEditFragment");
        page(EnumSet.EventType.STOCK_DETAIL_LAYOUT_EDIT, P + "StockDetailLayoutEditFragment");
        // the classic detail's 詳細編輯 (detail layout setting)
        page(EnumSet.EventType.NEW_STOCK_DETAIL_SETTING, P + "StockDetailLayoutEditFragment");
        // the TV detail pages (the TV frame's right-hand area): price with detail quote, price with
        // ticks, price with the deal volumes
        page(EnumSet.EventType.TV_STOCK_DETAIL, P + "StockDetailPriceFragment");
        page(EnumSet.EventType.TV_TRANSACTION_DERTAIL, P + "StockPriceFragment");
        register(EnumSet.EventType.TV_MINUTES_PRICE, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                com.drateto.function.util.FunctionUtil.prepareArguments(config);
                return newPage(P + "QuotesPriceFragment");
            }
        });
        // 五檔 names its stock by ItemSet / ItemPosition; the best five reads it as "stkItem"
        register(EnumSet.EventType.TV_BEST_FIVE, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                java.util.ArrayList<com.drateto.variable.object.STKItem> items = config.getParcelableArrayList("ItemSet");
                if (config.getParcelable("stkItem") == null && items != null && config.getInt("ItemPosition") < items.size()) {
                    config.putParcelable("stkItem", items.get(config.getInt("ItemPosition")));
                }
                return newPage(P + "BestFiveFragment3");
            }
        });
        // the TV chart once shown (KeyEventHub hands a later stock or frequency as this event): the
        // chart as the hub first opened it, from the TV ("FromTV")
        register(EnumSet.EventType.TV_TECH_DIAGRAM, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                config.putBoolean("FromTV", true);
                return newPage(P + "TechDiagramFragment");
            }
        });
        // Option T tables, option / future menus, warrants, risk hedging, DRC
        // calculator; build 3 has its own look of the warrant pages
        register(EnumSet.EventType.OVER_SEA_OPTION_T_FRAME, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                // the overseas table asks the overseas quote servers ("E" / "e"); the sub menu
                // hands its products as arrays
                config.putBoolean("isOSF", true);
                for (String key : new String[]{"functionIDs", "functionNames"}) {
                    Object v = config.get(key);
                    if (v instanceof String[]) {
                        config.putStringArrayList(key, new java.util.ArrayList<>(java.util.Arrays.asList((String[]) v)));
                    }
                }
                return newPage(P + "OptionTitleFrame");
            }
        });
        page(EnumSet.EventType.OVER_SEA_OPTION_SUB_MENU, P + "OverseaSubMenuFragment");
        // the option / future menus send only the typed text ("in"); the search page reads the
        // market it searches (and its title) as "MarketType": "04" options, "03" futures
        register(EnumSet.EventType.OPTION_SEARCH_FRAME, searchPage("04"));
        register(EnumSet.EventType.FUTURE_SEARCH_FRAME, searchPage("03"));
        page(EnumSet.EventType.STOCK_OPTION_TARGET, P + "StockOptionTargetFragment");
        page(EnumSet.EventType.STOCK_WARRANT_RISK_HEDGING, P + "RiskHedgingFragment");
        page(EnumSet.EventType.STOCK_WARRANT_RISK_HEDGING_TABLE, P + "RiskHedgingFragment2");
        page(EnumSet.EventType.EXCLUDE_DR_CALCULATOR_V3, P + "ExcludeDrcCalculatorFragment2");
        // the program's one ex-rights / ex-dividend calculator also answers the tools menu's event
        page(EnumSet.EventType.EXCLUDE_DR_CALCULATOR, P + "ExcludeDrcCalculatorFragment2");
        page(EnumSet.EventType.STOCK_OPTON_CALCULATE_RESULT, P + "WarrantResultFragment");
        register(EnumSet.EventType.STOCK_OPTION_LIST_V2, build3(P + "WarrantTypeFilterFragment", P + "WarrantOptionListFragment"));
        register(EnumSet.EventType.WARRANT_FILTER, build3(P + "WarrantFilterFragment2", P + "WarrantFilterFragment"));
        register(EnumSet.EventType.WARRANT_POPULAR_RANK, build3(P + "WarrantHotRankFragment2", P + "WarrantHotRankFragment"));
        register(EnumSet.EventType.STOCK_OPTION_CALCULATOR, build3(P + "WarrantCalculatorFragmentV3", P + "WarrantCalculatorFragment"));
        // Technical, real-time, minute price, JiangBo and trend pages; the K-bar and
        // in/out switches live on the custom settings page
        register(EnumSet.EventType.TECHNIQUE_DIAGRAM, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                // the diagram reads its items from the shared detail bundle: a caller that passes
                // its "stkItem" (or "Code") and "ItemSet" / "ItemPosition" has them shared first;
                // one inside the detail frame ("Composite") finds them there already
                if (config != null && !config.getBoolean("Composite")) {
                    if (config.getParcelable("stkItem") == null && config.getString("Code") != null) {
                        com.drateto.variable.object.STKItem item = new com.drateto.variable.object.STKItem();
                        item.code = config.getString("Code");
                        config.putParcelable("stkItem", item);
                    }
                    if (config.getParcelable("stkItem") != null || config.getParcelableArrayList("ItemSet") != null) {
                        com.drateto.function.util.FunctionUtil.prepareArguments(config);
                    }
                } else if (config != null && config.getBoolean("Full") && config.getParcelable("stkItem") == null) {
                    // the V3 detail's full 技術分析 (its zoom, onActivityResult 103) reads "stkItem": the stock the detail shows
                    config.putParcelable("stkItem", com.drateto.function.util.FunctionUtil.getStockDetailBundle()
                            .getParcelable(com.drateto.function.object.ArgumentKeys.BundleKeys.CURRENT_ITEM));
                }
                // a detail page's chart (IsStockDetailFrame), e.g. the classic detail's 技術分析, is the
                // chart page with the detail's stock picker and 功能 menu; so is the V3 detail's full
                // 技術分析, which its back key and 縮小 close (onActivityResult 104)
                if (config != null && (config.getBoolean("IsStockDetailFrame") && !config.getBoolean("Composite")
                        || config.getBoolean("Composite") && config.getBoolean("Full"))) {
                    return newPage(P + "ChartPage");
                }
                return newPage(P + "TechDiagramFragment");
            }
        });
        register(EnumSet.EventType.RT_DIAGRAM, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                // both real-time diagrams read their item, position and list from the shared
                // detail bundle ("IsCompositeData"): a caller that names only its "stkItem" (or
                // "Code") gets a list of that one item
                if (config != null && !config.getBoolean("IsCompositeData")) {
                    android.os.Bundle shared = com.drateto.function.util.FunctionUtil.getSharedBundle();
                    com.drateto.variable.object.STKItem item = config.getParcelable("stkItem");
                    if (item == null && config.getString("Code") != null) {
                        item = new com.drateto.variable.object.STKItem();
                        item.code = config.getString("Code");
                    }
                    if (item != null) {
                        java.util.ArrayList<com.drateto.variable.object.STKItem> list = new java.util.ArrayList<com.drateto.variable.object.STKItem>();
                        list.add(item);
                        shared.putParcelable(com.drateto.function.object.ArgumentKeys.BundleKeys.STOCK_ITEM, item);
                        shared.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.STOCK_INDEX, 0);
                        shared.putParcelableArrayList(com.drateto.function.object.ArgumentKeys.BundleKeys.STOCK_LIST, list);
                        shared.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.ITEM_POSITION, 0);
                        shared.putParcelableArrayList(com.drateto.function.object.ArgumentKeys.BundleKeys.ITEM_LIST, list);
                    }
                    config.putBoolean("IsCompositeData", true);
                }
                // the RT diagram, or the real-time diagram (the one the TV screens show) while the
                // RT diagram is not in the build
                Fragment f = newPage(P + "RTDiagramFragment");
                return f != null ? f : newPage(P + "RealtimeDiagramFragment");
            }
        });
        register(EnumSet.EventType.MINUTE_PRICE, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                // the page reads its item as "stkItem": the item the detail pages share, or one
                // of the "Code" the caller names (the page asks its quote itself)
                if (config != null && config.getParcelable("stkItem") == null) {
                    com.drateto.variable.object.STKItem item = com.drateto.function.util.FunctionUtil.getSharedData()
                            .getParcelable(com.drateto.function.object.ArgumentKeys.BundleKeys.STK_ITEM);
                    if (config.getString("Code") != null
                            && (item == null || !config.getString("Code").equals(item.code))) {
                        item = new com.drateto.variable.object.STKItem();
                        item.code = config.getString("Code");
                    }
                    if (item != null) {
                        config.putParcelable("stkItem", item);
                    }
                }
                return newPage(P + "MinutePriceFragment");
            }
        });
        register(EnumSet.EventType.JIANG_BO_DIAGRAM, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                // the diagram is of a market's index; without one the menu means the listed market
                if (config != null && config.getString("MarketType") == null) {
                    config.putString("MarketType", "01ZZ");
                }
                if (config != null && config.getString("FunctionName") == null) {
                    config.putString("FunctionName", config.getString("FunctionTitle", "JiangBo"));
                }
                return newPage(P + "JbDiagramFragment");
            }
        });
        page(EnumSet.EventType.FINANCE_K_BAR, P + "SystemSettingCustomFragment");
        page(EnumSet.EventType.FINANCE_IN_OUT, P + "SystemSettingCustomFragment");
        // build 3 shows the native trend page; the others the HTML report
        register(EnumSet.EventType.TREND_ANALYSIS, build3(P + "TrendAnalysisFragment2", P + "TrendAnalysisFragment"));
        // Stock information menus and pages, finance analysis, fund
        // information, patents
        // the stock information menu: opened on its own by a detail frame's side menu (its list as
        // IsStockDetailFrame, ItemSet, ItemPosition) the detail page that holds its tabs; inside a
        // detail page, the tab bar that reports to that page
        register(EnumSet.EventType.STOCK_INFO_MENU, new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                return newPage(P + (config != null && config.getBoolean("IsStockDetailFrame")
                        ? "StockInfoMenuFragment3" : "StockInfoMenuFragment"));
            }
        });
        page(EnumSet.EventType.NEW_STOCK_DETAIL_STOCK_INFO_MENU, P + "StockInfoMenuFragment2");
        register(EnumSet.EventType.NEW_STOCK_DETAIL_NATIVE_STOCK_INFO_V2, stockInfoPager(P + "dividend.StockDetailPager"));
        register(EnumSet.EventType.NEW_STOCK_DETAIL_NATIVE_SP_BROKER, stockInfoPager(P + "dividend.BrokerEntryExitFragment"));
        register(EnumSet.EventType.NEW_STOCK_DETAIL_NATIVE_SP_CORP, stockInfoPager(P + "dividend.InstitutionalInvestorsFragment"));
        page(EnumSet.EventType.NATIVE_SP_NEW_CORP, P + "dividend.NewCorpFragment");
        register(EnumSet.EventType.NEW_STOCK_DETAIL_NATIVE_AFTER_VIEW_V2, nativeAfterView());
        register(EnumSet.EventType.NATIVE_AFTER_VIEW_V2, nativeAfterView());
        // the stock-less function web pages (smart choose, warrant ranks, decision grid: functionItem / ID / Name)
        page(EnumSet.EventType.WEB_AFTER_VIEW, P + "WebPageFragment2");
        register(EnumSet.EventType.WEB_AFTER_VIEW_V2, stockInfoContent());
        page(EnumSet.EventType.FUNDATION_INFO_FRAME, P + "FundationInfoFragment");
        page(EnumSet.EventType.PATENT, P + "PatentInfoFragment");
        // the stock detail's area pager ("ViewPage" of an area: FunctionArray, ViewPagerPosition, Area)
        page(EnumSet.EventType.STOCK_DETAIL_V3_PAGE, P + "FunctionPagerFrame");
        // build 3 shows the native analysis; the others the HTML report
        register(EnumSet.EventType.FINANCE_ANALYSIS, build3(P + "FinanceAnalysisFragment2", P + "FinanceAnalysisFragment"));
        // entry pages of the main menu
        page(EnumSet.EventType.STOCK_OPTION_V2, P + "StockOptionV2");
        page(EnumSet.EventType.TYPE_QUOTE_FRAME, P + "TypeQuoteFragment");
        page(EnumSet.EventType.MARKET_LIST, P + "MarketListFragment");
        page(EnumSet.EventType.COOPERATION_AREA, P + "CooperationAreaFragment");
        page(EnumSet.EventType.HOT_GUBA, P + "HotGubaFragment");
        page(EnumSet.EventType.NEWS_LIST2, P + "NewsListFragment2");
        page(EnumSet.EventType.SYSTEM_SETTING_CUSTOM_V2, P + "SystemSettingCustomV2Fragment");
        page(EnumSet.EventType.OVER_SEA_OPTION_FRAME, P + "OverSeaOptionFrame");
        page(EnumSet.EventType.SHORT_CUT_EDIT_MANAGER, P + "ShortCutEditFragment");
    }

    /** The company-data page of each function id of the native stock information menus. */
    private static final String[][] NATIVE_PAGES = {
            {"n20", "CompanyDataFragment"}, {"n04", "PmPortfolioFragment"}, {"n01", "SupportPressFragment"},
            {"n02", "DividendFragment"}, {"n03", "DividendListFragment"}, {"n25", "NativeRelateFragment"},
            {"n05", "NativeInvestInfoFragment"}, {"n24", "StockJornalFragment"}, {"n15", "MonthlyIncomeFragment"},
            {"n16", "ProfitLossFragment"}, {"n17", "BalanceSheetFragment"}, {"n18", "CashFlowFragment"},
            {"n19", "ProfitAbilityFragment"}, {"n22", "SolvencyFragment"}, {"n23", "OperatingCapacityFragment"},
            {"n26", "NewChipFragment"}, {"n06", "NewCorpFragment"}, {"n07", "NewLoanFragment"},
            {"n13", "BrokerageFragment"}, {"n08", "SpNewMDealerFragment"}, {"n21", "NewDepositFragment"},
            {"n27", "DirectorStockFragment"}, {"n14", "StockDistributionFragment"}, {"n09", "DirectorQualityFragment2"},
            {"n10", "DirectorQualityFragment"}, {"n11", "NativeBuyTreasuryPage"}, {"S2", "NewWPriceFragment"},
            {"S5", "CorpBuySellPage"}, {"S8", "NewCompanyPage"}, {"S11", "NetDealerPage"}};

    /**
     * The native stock information view: the pager of the company-data pages, or, while the pager
     * is not in the build, the one page of the config's "functionID" (as the pager would show it).
     */
    static PageFactory nativeAfterView() {
        return new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                // the config's stock: the detail page's item of that code, or the code alone
                if (config != null && config.getParcelable("stkItem") == null && config.getString("stkID") != null) {
                    com.drateto.variable.object.STKItem item = com.drateto.function.util.FunctionUtil.getSharedData()
                            .getParcelable(com.drateto.function.object.ArgumentKeys.BundleKeys.STK_ITEM);
                    if (item == null || !config.getString("stkID").equals(item.code)) {
                        item = new com.drateto.variable.object.STKItem();
                        item.setCode(config.getString("stkID"));
                    }
                    config.putParcelable("stkItem", item);
                }
                Fragment f = newPage(P + "StockInfoViewPagerFragment");
                if (f != null) {
                    // shown on its own: held by a frame that its 返回 goes back through
                    if (config != null) {
                        config.putString("StockInfoPage", P + "StockInfoViewPagerFragment");
                    }
                    return newPage(P + "StockInfoPageFrame");
                }
                String id = config == null ? null : config.getString("functionID", config.getString("fun_id"));
                // some pages read the stock as "idCode"
                if (config != null && !config.containsKey("idCode") && config.getString("stkID") != null) {
                    config.putString("idCode", config.getString("stkID"));
                }
                // the page shown on its own is the full page ("isSeeMore": it asks its data itself)
                if (config != null && !config.containsKey("isSeeMore")) {
                    config.putBoolean("isSeeMore", true);
                }
                for (String[] entry : NATIVE_PAGES) {
                    if (entry[0].equals(id)) {
                        return newPage(P + "dividend." + entry[1]);
                    }
                }
                return null;
            }
        };
    }

    /**
     * A stock information pager ("see more" of a stock information tab): it pages through the
     * shared item list ("ItemList" / "Position" of the shared bundle), which is set here to the
     * list the detail page keeps (or the config's "ItemSet") at the config's "stkItem" (or
     * "ItemPosition"), or to that item alone.
     */
    static PageFactory stockInfoPager(final String className) {
        return new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                Bundle shared = com.drateto.function.util.FunctionUtil.getSharedData();
                com.drateto.variable.object.STKItem item = config == null ? null
                        : (com.drateto.variable.object.STKItem) config.getParcelable("stkItem");
                java.util.ArrayList<com.drateto.variable.object.STKItem> items =
                        shared.getParcelableArrayList(com.drateto.function.object.ArgumentKeys.bundleKeys.items);
                int shownPosition = shared.getInt(com.drateto.function.object.ArgumentKeys.bundleKeys.position, 0);
                if (config != null && config.getParcelableArrayList("ItemSet") != null) {
                    // a list page hands its list and the chosen row
                    items = config.getParcelableArrayList("ItemSet");
                    shownPosition = config.getInt("ItemPosition", 0);
                }
                int position = -1;
                if (item == null && items != null && !items.isEmpty()) {
                    position = Math.min(Math.max(0, shownPosition), items.size() - 1);
                }
                for (int i = 0; item != null && items != null && i < items.size(); i++) {
                    if (items.get(i) != null && item.code != null && item.code.equals(items.get(i).code)) {
                        position = i;
                        break;
                    }
                }
                if (position < 0) {
                    items = new java.util.ArrayList<com.drateto.variable.object.STKItem>();
                    if (item == null && config != null && config.getString("stkID") != null) {
                        item = new com.drateto.variable.object.STKItem();
                        item.code = config.getString("stkID");
                    }
                    if (item == null) {
                        return null;
                    }
                    items.add(item);
                    position = 0;
                }
                shared.putParcelableArrayList(com.drateto.function.object.ArgumentKeys.BundleKeys.itemList, items);
                shared.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.position, position);
                return newPage(className);
            }
        };
    }

    /**
     * The stock information web page of the config's stock ("stkItem"; for a bare "stkID" the
     * detail page's item of that code, else the stock information menu's pick from its list
     * ("StockItem"), or the code alone).
     */
    static PageFactory stockInfoContent() {
        return new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                if (config != null && config.getParcelable("stkItem") == null && config.getString("stkID") != null) {
                    com.drateto.variable.object.STKItem item = com.drateto.function.util.FunctionUtil.getSharedData()
                            .getParcelable(com.drateto.function.object.ArgumentKeys.bundleKeys.item);
                    if (item == null || !config.getString("stkID").equals(item.code)) {
                        item = com.drateto.function.util.FunctionUtil.getSharedData()
                                .getParcelable(com.drateto.function.object.ArgumentKeys.BundleKeys.stockItemKey);
                    }
                    if (item == null || !config.getString("stkID").equals(item.code)) {
                        item = new com.drateto.variable.object.STKItem();
                        item.code = config.getString("stkID");
                    }
                    config.putParcelable("stkItem", item);
                }
                if (config != null) {
                    config.putString("StockInfoPage", P + "StockInfoContentFragment");
                }
                return newPage(P + "StockInfoPageFrame");
            }
        };
    }

    /** A page whose class is v3Class in build 3 and otherClass in the other builds. */
    /** The stock search page over one market type, unless the sender names the market itself. */
    static PageFactory searchPage(final String marketType) {
        return new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                if (config != null && config.getString("MarketType") == null) {
                    config.putString("MarketType", marketType);
                }
                return newPage(P + "StockSearchFragment");
            }
        };
    }

    /** A smart picking page; the faces in its config carry their ids under every name (SmartPrefs.joinFaces). */
    static PageFactory smartFaces(final String className) {
        return new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                com.drateto.function.mtksmart.SmartPrefs.joinFaces(config);
                return newPage(className);
            }
        };
    }

    static PageFactory build3(final String v3Class, final String otherClass) {
        return new PageFactory() {
            @Override
            public Fragment create(Activity activity, Bundle config) {
                return newPage(com.drateto.variable.object.GlobalConfig.buildNumber == 3 ? v3Class : otherClass);
            }
        };
    }

    /** A new fragment of the named page class, or null when that class is not in the build. */
    static Fragment newPage(String className) {
        try {
            Class<?> c = Class.forName(className);
            if (Fragment.class.isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                return (Fragment) c.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "page not in build: " + className);
        }
        return null;
    }

    /** Adds or replaces a page of the table by class name. */
    public static void page(EnumSet.EventType type, String className) {
        PAGE_CLASSES.put(type, className);
    }

    /** Adds or replaces a page of the table by factory; a factory wins over a class name. */
    public static void register(EnumSet.EventType type, PageFactory factory) {
        PAGE_FACTORIES.put(type, factory);
    }

    /** True when the page is in the table and its class is in the build. */
    public static boolean hasPage(EnumSet.EventType type) {
        if (type == null) {
            return false;
        }
        if (PAGE_FACTORIES.containsKey(type)) {
            return true;
        }
        return loadPageClass(type) != null;
    }

    private static Class<? extends Fragment> loadPageClass(EnumSet.EventType type) {
        String name = PAGE_CLASSES.get(type);
        if (name == null) {
            return null;
        }
        try {
            Class<?> c = Class.forName(name);
            if (Fragment.class.isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                return c.asSubclass(Fragment.class);
            }
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "page not in build: " + type + " -> " + name);
        }
        return null;
    }

    /**
     * Creates the fragment of a page, or null when the page is not in the table or not in the
     * build.
     */
    public static Fragment createPage(Activity activity, EnumSet.EventType type, Bundle config) {
        if (type == null) {
            return null;
        }
        PageFactory factory = PAGE_FACTORIES.get(type);
        if (factory != null) {
            return factory.create(activity, config);
        }
        Class<? extends Fragment> c = loadPageClass(type);
        if (c == null) {
            return null;
        }
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create page " + type, e);
            return null;
        }
    }

    /**
     * Creates the page of the event and shows it in the container. Returns false when the page is
     * not available.
     */
    public static boolean openEvent(Activity activity, FragmentManager fm, EnumSet.EventType type, Bundle bundle, int containerId) {
        if (ALIASES.containsKey(type)) {
            type = ALIASES.get(type);
        }
        Fragment fragment = createPage(activity, type, bundle);
        if (fragment == null) {
            return false;
        }
        openFragment(activity, fm, type, fragment, bundle, null, 0, containerId);
        if (type == EnumSet.EventType.SMART_GROUP_HISTORY_FRAGMENT && bundle != null) {
            // the smart history page takes its group (SmartItem) as the result of request 10, once it is in
            fm.executePendingTransactions();
            fragment.onActivityResult(10, 0, new android.content.Intent().putExtras(bundle));
        }
        if (type == EnumSet.EventType.NEWS_LIST && bundle != null && bundle.getBoolean("IsStockDetailFrame")) {
            // a detail's side menu opens the stock news on its own (its config names the stock):
            // once it is in, the page is handed that stock as the detail hands it to its pages
            fm.executePendingTransactions();
            ((BaseFragment) fragment).onItemSelected2((com.drateto.variable.object.STKItem) bundle.getParcelable("stkItem"));
        }
        return true;
    }

    /**
     * Shows the fragment in the container as the page of the event. The bundle becomes the page's
     * arguments (its config) with "EventType" set to the event's ordinal. The page is tagged and
     * put on the back stack under the event's name; with "Back" false in the bundle it becomes the
     * only page of content_frame, or in another container takes the place of the page there and
     * its entry. A target, when given, receives the page's result under requestCode.
     */
    public static void openFragment(Activity activity, FragmentManager fm, EnumSet.EventType type, Fragment fragment,
                                    Bundle bundle, Fragment target, int requestCode, int containerId) {
        Bundle args = bundle != null ? new Bundle(bundle) : new Bundle();
        String tag = type != null ? type.name() : fragment.getClass().getName();
        if (type != null) {
            args.putInt("EventType", type.ordinal());
            args.putString("FunctionEvent", type.getEventName());
        }
        fragment.setArguments(args);
        if (target != null && activity instanceof com.drateto.function.kernal.TradeMainActivity) {
            ((com.drateto.function.kernal.TradeMainActivity) activity).setResultTarget(target, requestCode);
        }
        if (target == null && activity instanceof com.drateto.function.kernal.TradeMainActivity) {
            ((com.drateto.function.kernal.TradeMainActivity) activity).attachResultTarget(fragment);
        }
        if (containerId == IdRes.content_frame && activity instanceof com.drateto.function.kernal.TradeMainActivity) {
            // the page before takes its bottom menu and header along; the new page shows them from its own onCreateView, after the commit
            ((com.drateto.function.kernal.TradeMainActivity) activity).setBottomMenuVisible(false);
            ((com.drateto.function.kernal.TradeMainActivity) activity).setHeaderHidden(true);
        }
        boolean back = args.getBoolean("Back", true);
        if (!back && fm.getBackStackEntryCount() > 0) {
            if (containerId == IdRes.content_frame) {
                // A root page of the activity: drop every page on the back stack first.
                fm.popBackStack(null, 1);
            } else if (fm.findFragmentById(containerId) != null) {
                // In a page's own container the new page takes the place of the one there: that
                // page goes with the entry on top and the new one is put on the stack instead, so
                // the back key closes it (and leaves no page behind in the container).
                fm.popBackStack();
                back = true;
            }
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (back) {
            // the smart-pick pages pop back to their main page by this name
            transaction.addToBackStack(type == EnumSet.EventType.SMART_CHOOSE_MAIN ? "SMART_HOME_PAGE" : tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the page of the event inside a stock detail frame's container: the
     * bundle is the page's config, with the frame's name as its "FRAME".
     */
    public static boolean openStockDetailPage(Activity activity, String frameKey, EnumSet.EventType type, Bundle bundle, int containerId) {
        Bundle config = bundle != null ? new Bundle(bundle) : new Bundle();
        if (frameKey != null) {
            config.putString("FRAME", frameKey);
        }
        // The page is a child of the detail frame whose view holds the container (it reports to
        // the frame as its parent): it opens in that frame's own manager and, as the pages of
        // ScreenStockDetail's container are, is handed the frame's item once it is in.
        FragmentManager fm = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager();
        for (Fragment f : ((FragmentManager) fm).getFragments()) {
            if (f instanceof StockDetailFragment3 && f.getView() != null && f.getView().findViewById(containerId) != null
                    && android.text.TextUtils.equals(frameKey, ((StockDetailFragment3) f).getFrameKey())) {
                StockDetailFragment3 frame = (StockDetailFragment3) f;
                com.drateto.variable.object.STKItem item = frame.stockItems.get(frame.selectedIndex);
                // the item as the detail pages hand it to the stock info menu they hold, whose tabs
                // then ask their data themselves ("isComposite" false)
                if (!config.containsKey("stkItem")) {
                    config.putParcelable("stkItem", item);
                    config.putBoolean("isComposite", false);
                }
                if (!openEvent(activity, frame.getChildFragmentManager(), type, config, containerId)) {
                    return false;
                }
                frame.getView().findViewById(containerId).setVisibility(android.view.View.VISIBLE);
                frame.getChildFragmentManager().executePendingTransactions();
                BaseFragment page = (BaseFragment) frame.getChildFragmentManager().findFragmentById(containerId);
                page.onItemSelected2(item);
                page.onDataLoaded();
                return true;
            }
        }
        return openEvent(activity, fm, type, config, containerId);
    }

    // The same opening under the names other callers use.

    public static boolean showFragment(Activity activity, FragmentManager fm, EnumSet.EventType type, Bundle bundle, int containerId) {
        return openEvent(activity, fm, type, bundle, containerId);
    }

    public static boolean switchFragment(Activity activity, FragmentManager fm, EnumSet.EventType type, Bundle bundle, int containerId) {
        return openEvent(activity, fm, type, bundle, containerId);
    }

    public static boolean launch(Activity activity, FragmentManager fm, EnumSet.EventType type, Bundle bundle, int containerId) {
        return openEvent(activity, fm, type, bundle, containerId);
    }

    public static boolean showFunction(Activity activity, FragmentManager fm, EnumSet.EventType type, Bundle bundle, int containerId) {
        return openEvent(activity, fm, type, bundle, containerId);
    }
}
