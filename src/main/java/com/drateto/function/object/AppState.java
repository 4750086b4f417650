package com.drateto.function.object;

/**
 * Process-wide UI state shared between pages that do not hold references to each other, such as
 * the TV frame's focus bookkeeping.
 */
public class AppState {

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

    /** Most stocks a numbered custom group holds (part "quotelists"). */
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

    // part "detail": the stock detail pages' shared window state and flags
    /** The shared window state (stateBundle) under the names the detail pages use (the same bundle). */
    public static final android.os.Bundle statusStore = stateBundle;
    public static final android.os.Bundle sharedState = stateBundle;
    public static final android.os.Bundle store = stateBundle;
    public static final android.os.Bundle status = stateBundle;
    public static final android.os.Bundle bundle = stateBundle;
    public static final android.os.Bundle sharedData = stateBundle;
    public static final android.os.Bundle statusBundle = stateBundle;

    /** The last pushed item of a composite page (ArgumentKeys.Composite.STOCK_ITEM). */
    public static android.os.Bundle pushBundle = new android.os.Bundle();

    /** The deal-volume list shows its long form (more rows) instead of five. */
    public static boolean showMoreRows = false;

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
}
