package com.drateto.function.object;

/**
 * Process-wide UI state shared between pages that do not hold references to each other, such as
 * the TV frame's focus bookkeeping.
 */
public class AppState {

    // TV news pages
    /** The news list pages by itself (a timer), not by the user. */
    public static boolean autoPaging = false;
    /** The user paged the news list with the page keys. */
    public static boolean userPaging = false;
    /** A news list row opened its detail page. */
    public static boolean openNewsDetail = false;
    /** The news list keeps its page when it is shown again. */
    public static boolean keepNewsPage = false;
    /** The TV news page shows a detail (not the list). */
    public static boolean newsDetailMode = false;
    /** The TV news detail restores its scroll position when shown again. */
    public static boolean newsDetailRestore = false;
    /** The news detail moves the focus to its scroll bar once the page loaded. */
    public static boolean focusScrollBarOnLoad = false;
    /** The news detail turned to another news item. */
    public static boolean pageChanged = false;
    /** The news detail is being shown (focus goes to its scroll bar after loading). */
    public static boolean showing = false;
    /** The TV window's layout state (ArgumentKeys.Keys.WINDOW_STATUS, ...). */
    public static android.os.Bundle windowConfig = new android.os.Bundle();

    /** Focused TV column: 0 center, 1 left, 2 right, 4 center key, 5 other center key. */
    public static int focusColumn = 0;

    /** The full-screen (complex) view has D-pad focus. */
    public static boolean complexFocus = false;

    /** The right tech diagram has focus. */
    public static boolean techDiagramFocus = false;

    /** D-pad keys go to the left key callback first. */
    public static boolean leftKeyMode = false;

    /** D-pad keys go to the right key callback while focus is off column 0. */
    public static boolean rightKeyMode = false;

    /** Focus in the right area has reached its left edge. */
    public static boolean rightKeyEdge = false;

    /** The back button had focus when the up key was pressed. */
    public static boolean backFocused = false;

    /** The normal center area is shown (false in complex mode). */
    public static boolean centerShown = true;

    /** Back-stack depth of the left area that the finance list returns to. */
    public static int leftStackDepth = 0;

    /** Whether the back key may leave the current page (false while the login manager is the root). */
    public static boolean backAllowed = true;

    /** Index of the focused item inside the focused TV column. */
    public static int focusIndex = 0;

    /** True while the TV content area (not the left menu) holds the focus. */
    public static boolean isContentFocused = false;

    /** True while the focus is in the TV frame's bottom area. */
    public static boolean isBottomFocused = false;

    /** Hands app-wide notifications (e.g. FCM messages) to the observers registered for them. */
    public static final com.drateto.function.ObserverDispatcher dispatcher = new com.drateto.function.ObserverDispatcher();

    /** The dispatcher under the names the pages use. */
    public static final com.drateto.function.ObserverDispatcher observers = dispatcher;
    public static final com.drateto.function.ObserverDispatcher observerRegistry = dispatcher;
    public static final com.drateto.function.ObserverDispatcher ObserverRegistry = dispatcher;
    public static final com.drateto.function.ObserverDispatcher observerManager = dispatcher;
    public static final com.drateto.function.ObserverDispatcher observer = dispatcher;
    public static final com.drateto.function.ObserverDispatcher observable = dispatcher;
    public static final com.drateto.function.ObserverDispatcher observerCenter = dispatcher;
    public static final com.drateto.function.ObserverDispatcher registry = dispatcher;

    /** The TV focus sits on the first item of the focused page (its left edge). */
    public static boolean isFocusOnFirstItem = false;

    /** The TV list editor (TvFinanceListEdit) is on screen. */
    public static boolean isListEditShown = false;

    /** The right-hand key callback has taken the focus into the content at least once. */
    public static boolean hasEnteredContent = false;

    /** The code(s) the TV complex page has subscribed for push, comma separated. */
    public static String pushCode = "";

    /** Small values the TV pages hand each other (e.g. the panel type of the complex page). */
    public static android.os.Bundle stateBundle = new android.os.Bundle();

    /** The community share feature is on (system settings' share switch). */
    public static boolean communityShareEnabled = false;

    /** The mobile authorization has been opened for this device. */
    public static boolean isMobileAuthorizeOpened = false;

    /** The address of the privacy policy page, once the server has given it. */
    public static String privacyPolicyUrl = "";

    /** The phone status page's line of the last connection error, or null. */
    public static String phoneStatusItem17 = null;

    /** After the last pending agreement, the HTML page of the signed-in account is shown next. */
    public static boolean showHtmlPage = false;

    /** A rule declaration (or its page) is pending after login. */
    public static boolean pendingRuleDeclaration = false;

    /** Most stocks a numbered custom group holds. */
    public static int groupLimit = 50;
    /** Most stocks a group with a letter id (A, B, ...) holds. */
    public static int letterGroupLimit = 100;

    /** The mobile number is being changed (the change-number page was opened from the settings). */
    public static boolean changingMobileNumber = false;

    /** changingMobileNumber under the name the TV settings use. */
    public static boolean changeMobileNumber = false;

    /** The user skipped the mobile authorization; leaving its page returns to the main page. */
    public static boolean authorizeSkipped = false;

    /** After the mobile authorization the main menu is shown again. */
    public static boolean returnToMenu = false;

    /** The shared window state (stateBundle) under the names some pages use (the same bundle). */
    public static final android.os.Bundle StatusStore = stateBundle;

    /** Same bundle as stateBundle. */
    public static final android.os.Bundle data = stateBundle;

    // The stock detail pages' shared window state and flags
    /** The shared window state (stateBundle) under the names the detail pages use (the same bundle). */
    public static final android.os.Bundle statusStore = stateBundle;
    /** Same bundle as stateBundle, under the second finance list page's name. */
    public static final android.os.Bundle dataBundle = stateBundle;
    public static final android.os.Bundle sharedState = stateBundle;
    public static final android.os.Bundle store = stateBundle;
    public static final android.os.Bundle status = stateBundle;
    public static final android.os.Bundle bundle = stateBundle;
    public static final android.os.Bundle sharedData = stateBundle;
    public static final android.os.Bundle statusBundle = stateBundle;
    /** Same bundle as stateBundle, under the name the chart page reads hot-key state from. */
    public static final android.os.Bundle params = stateBundle;
    /** Same bundle, under the name the RT diagram uses. */
    public static final android.os.Bundle sharedBundle = stateBundle;

    /** The last pushed item of a composite page (ArgumentKeys.Composite.STOCK_ITEM). */
    public static android.os.Bundle pushBundle = new android.os.Bundle();

    /** The deal-volume list shows its long form (more rows) instead of five. */
    public static boolean showMoreRows = false;

    /** The signed-in login's level (0 none, 1 quotes, 2 and up: the stock info pages open). */
    public static int loginLevel = 0;

    /** The TV detail quote uses its alternate (wider) cell sizes. */
    public static boolean alternateLayout = false;

    /** The code of the item the quote page shows now. */
    public static String selectedCode = "";

    /** The code the price page last subscribed for push. */
    public static String subscribedCode = "";

    /** The stock detail page should query its item again when it resumes. */
    public static boolean needsRefresh = false;

    /** A code handed back by the stock action menu (detail or favourite) to the page below. */
    public static String pendingCode = null;
    public static boolean pendingFlag = false;

    /** An order was asked for while the detail page was away; it opens the order page on resume. */
    public static boolean orderRequested = false;
    public static boolean openTradeOnStart = false;
    public static boolean pendingNavigation = false;

    /** The stock offer grid changed by a page button (not by an item pick). */
    public static boolean fromPageClick = false;
    public static boolean fromGridItemClick = false;

    /** Size above which a group no longer takes stocks from the TV keypad. */
    public static int maxGroupSize = 30;
    /** The TV keypad (StockKeyboardFragment) is shown. */
    public static boolean isKeyboardShown = false;

    // the TV quote lists
    /** Codes the TV custom list subscribed for pushes. */
    public static String[] pushCodes;
    /** Codes the TV market list subscribed for pushes. */
    public static String[] stockCodeList;
    /** The stock a detail page shows; its push subscription stays when a list leaves. */
    public static String currentCode;
    /** Same role as currentCode for the TV market list. */
    public static String currentStockCode;
    /** D-pad focus of the TV lists: on the rows, or on the page buttons. */
    public static boolean listFocused;
    public static boolean pageButtonFocused;
    public static boolean focusOnList;
    public static boolean focusOnPageButton;

    /** The alert list shows the switch of price alert pushes ("ALERT_SWITCH" Y in the configuration). */
    public static boolean alertSwitchEnabled = false;

    // TV left lists (SelfChooseFragment)
    /** Focus was handed on from the left list's end to the next area. */
    public static boolean focusPassedOn;
    /** The left list keeps its focus off while another area has it. */
    public static boolean leftListFocusOff;
    /** A detail page was opened from the left list. */
    public static boolean detailOpenedFromLeftList;
    /** The tech-diagram frequency list is shown. */
    public static boolean frequencyListShown;
    /** Focus area of the TV main menu; 0 is the left list. */
    public static int focusArea;
    /** Size above which the left list's add does not report the new stock (see maxGroupSize). */
    public static int groupFullSize = 30;

    /** The alert list shows the push switch in its action bar. */
    public static boolean showPushSwitch = false;

    /** A change of the authorized mobile number was started and waits for its confirmation. */
    public static boolean mobileChangePending = false;

    /** The quote frames use their compact layout (small screens). */
    public static boolean compactLayout = false;

    /** The chart pages rebuild their view from scratch the next time they draw (cleared then). */
    public static boolean needReset = false;

    /** A chart page (technical diagram) is on screen. */
    public static boolean chartShowing = false;

    /**
     * The version of the function menus the signed-in account gets (the config's *_V2, _V3 ...
     * menus above 1); 1 until a sign-in sets it.
     */
    public static int menuVersion = 1;

    /** menuVersion under the name the stock information content page reads; set with it. */
    public static int version = 1;

    /** menuVersion under the name the stock information menu (StockInfoMenuFragment4) reads. */
    public static int accessLevel = 1;

    // the login flow (LoginManager): what to do once the sign-in is done, and the flags of the
    // pages it left for (each cleared when the flow comes back to it)
    public static boolean pendingLoginEvent = false;
    public static boolean pendingSecurityCheck = false;
    public static boolean pendingSecurityNotice = false;
    /** A dialog that took over after sign-in (nothing else opens then). */
    public static android.app.Dialog pendingDialog = null;
    /** A stock to open after sign-in (comma-separated codes with pendingStockList). */
    public static String pendingStockCode = null;
    public static boolean pendingStockList = false;
    public static boolean pendingCustomList = false;
    public static boolean pendingCustomCreate = false;
    /** The stocks ({"stk":[{sid, n}]}) of a pending list and the position to open. */
    public static String pendingGroupJson = null;
    public static int pendingPosition = 0;
    /** A FunctionEvent to open after sign-in. */
    public static String pendingEvent = null;
    /** The custom group the pending list belongs to. */
    public static String currentGroupId = null;
    /** The test versions of the setting files. */
    public static boolean testMode = false;
    /** Where the server's resources are (ResourceUrl of the server data). */
    public static String serverResourceUrl = null;
}
