package com.drateto.variable.object;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Services a hosted page calls on its container: header and footer visibility, loading state,
 * fragment transactions, results and security-check listeners.
 */
public interface IFunction {

    boolean isLoggedIn();
    void setHeaderHidden(boolean b);
    void setFooterHidden(boolean b);
    /** Hides (or shows again) the quote bar at the foot of a trade page. */
    void setQuotePadHidden(boolean b);
    void setLoading(boolean b);
    void closePage();
    Fragment getMainFragment();
    View getContainerView();
    void updateUi();
    void onPageStart();
    void setLoginRequired(boolean value);
    void releaseResources();
    void setTitleText(String title);
    RelativeLayout getRootLayout();
    View getHeaderView();
    View getFooterView();
    void hideLoading();
    void showMessage(String msg);
    void handleBack();
    Fragment findFragment(String name);
    void loadData();
    void replaceFragment(Bundle arguments, FragmentManager fm,
                         int transitionIn,
                         int transitionOut, Fragment f);
    void setTabView(int index, View v);
    LinearLayout getTabLayout();
    void setResultData(int resultCode, Bundle data);
    /** A page hands a result (request code, result, data) to its host, as to an activity. */
    void onActivityResult(int requestCode, int resultCode, android.content.Intent data);
    void clearItems();
    void addItemView(LinearLayout view, String namaStok);
    void commitFragment(Bundle bundle, FragmentManager fm,
                        int containerResId);
    void refreshPage();
    void startActivityByName(Activity activity, String className);
    void addFragment(Bundle bundle, int containerResId, Fragment f);
    void dismissDialog();
    boolean handleRequest(String message, String type, Bundle data);
    Fragment getCurrentFragment();
    EnumSet.EventType parseEventType(String data);
    void addPage(ItemActionListener fragment, String url, int type);
    void restoreState(Bundle savedInstanceState);
    void attachActivity(Activity parent);
    void onPageResume();
    boolean isActive();
    boolean validateInput(String input, String pattern, String errorMessage);
    boolean registerSecurityListener(OnSecurityCheckListener listener);
    boolean unregisterSecurityListener(OnSecurityCheckListener listener);

    /**
     * Opens the page that the bundle's "FunctionEvent" (with "FunctionType" and "Config") names in
     * the main content area.
     */
    void doFunctionEvent(Bundle bundle);
    void dispatchEvent(Bundle bundle);
    void dispatchEvent(Bundle bundle, FragmentManager fm, int containerResId);
    void sendEvent(Bundle bundle);
    void openFunction(Bundle bundle);
    void openFunction(Bundle bundle, int requestCode, Fragment target);
    void startFunctionForResult(Bundle bundle, int requestCode, Fragment target);
    void reloadPage();
    void showProgressDialog();
    void dismissProgressDialog();
    void hideProgressDialog();
    void showProgress();
    void dismissProgress();
    void hideProgress();
    void showLoading();
    void prepareTransition();
    void finishTransition();
    View getToolbar();
    void toggleMenu();
    void openMenu();

    /** Whether typed input passes the configuration's input rule pair (InputRuleUtil.isValidInput). */
    default boolean matchesInputRule(String input, String keyInRule, String inputRule) {
        return com.drateto.function.util.InputRuleUtil.isValidInput(input, keyInRule, inputRule);
    }

    /** matchesInputRule under the name the stock order page's confirm uses. */
    default boolean checkInput(String input, String keyInRule, String inputRule) {
        return matchesInputRule(input, keyInRule, inputRule);
    }

    /** Opens the side menu; same as openMenu. */
    default void openSideMenu() {
        openMenu();
    }

    /** Ends the loading indicator of a request; same as hideLoading. */
    default void stopLoading() {
        hideLoading();
    }

    /** Same as hideLoading. */
    default void dismissLoading() {
        hideLoading();
    }

    /** Opens the page the bundle names; same as dispatchEvent. */
    default void dispatch(Bundle bundle) {
        dispatchEvent(bundle);
    }
    void setMenuEnabled(boolean enabled);

    /** Shows or hides the action bar; same as setActionBarVisible. */
    default void setActionBarEnabled(boolean enabled) {
        setActionBarVisible(enabled);
    }

    /** Turns the community share feature on for the pages that offer it. */
    default void enableCommunityShare() {
        com.drateto.function.object.AppState.communityShareEnabled = true;
    }

    /** Turns the community share feature off. */
    default void disableCommunityShare() {
        com.drateto.function.object.AppState.communityShareEnabled = false;
    }

    /** A page's view was destroyed: the host's loading state ends (same as hideLoading). */
    default void onViewDestroyed() {
        hideLoading();
    }

    /** A page lets go of what the host showed for it (same as releaseResources). */
    default void release() {
        releaseResources();
    }

    /** The login flow has loaded its settings and is connected: the app counts as logged in. */
    default void onLoginConnected() {
        GlobalConfig.isLogined = true;
        hideLoading();
    }

    /** The shortcut list was edited (SHORT_CUT_LIST_2): the host shows it again; same as refresh. */
    default void refreshShortCuts() {
        refresh();
    }

    /** The side menu of the main activity (a SlidingLayout), or null when the host has none. */
    default View getMenuLayout() {
        return this instanceof Activity ? ((Activity) this).findViewById(com.dralavia.R.id.kernel_side_menu) : null;
    }

    /** A menu list page of the quote menus is shown; same as setMenuMode. */
    default void setFunctionActive(boolean active) {
        setMenuMode(active);
    }

    /** A page has built its view: the host's loading indicator goes away. */
    default void onViewReady() {
        hideProgress();
    }

    /** Rebuilds the options menu of the host (its items depend on the page). */
    default void invalidateMenu() {
        if (this instanceof android.app.Activity) {
            ((android.app.Activity) this).invalidateOptionsMenu();
        }
    }

    /** Opens the page the bundle names in a container of fm; same as dispatchEvent. */
    default void doFunctionEvent(Bundle bundle, FragmentManager fm, int containerResId) {
        dispatchEvent(bundle, fm, containerResId);
    }

    /** Opens the page for a result that target receives under requestCode (startFunctionForResult). */
    default void doFunctionEventForResult(Bundle bundle, FragmentManager fm, int containerResId,
                                          int requestCode, Fragment target) {
        startFunctionForResult(bundle, requestCode, target == null ? getCurrentFragment() : target);
    }

    /** The page that receives the result of a page opened for result: the page shown now. */
    default Fragment getResultTarget() {
        return getCurrentFragment();
    }

    /** Shows or hides the action bar; same as setActionBarVisible. */
    default void showActionBar(boolean show) {
        setActionBarVisible(show);
    }

    /** The page changed what its action bar shows; the host redraws it (updateUi). */
    default void updateActionBar() {
        updateUi();
    }

    /** A request could not be sent: the host stops showing that it waits for an answer. */
    default void handleSendError() {
        dismissProgress();
    }

    /**
     * The stock detail's bottom bar (its order buttons): the page lays it out in its root view
     * (the view "stock_detail_frame_bottom") and the host keeps it as its bottom menu; kind 0 is
     * the stock detail's.
     */
    default void setupBottomMenu(int kind, android.view.View root) {
        android.view.View bar = root == null ? null
                : root.findViewById(com.drateto.function.R.id.stock_detail_frame_bottom);
        com.drateto.function.object.BottomMenuRegistry.setMenu(this,
                bar instanceof android.widget.RelativeLayout ? (android.widget.RelativeLayout) bar : null);
        com.drateto.function.object.BottomMenuRegistry.setKind(this, kind);
    }

    /** The bottom bar set up last (setupBottomMenu). */
    default android.widget.RelativeLayout getBottomMenuLayout() {
        return com.drateto.function.object.BottomMenuRegistry.getMenu(this);
    }

    /** Whether the bottom menu set up last is a custom one (any kind but the stock detail's 0). */
    default boolean hasCustomBottomMenu() {
        return com.drateto.function.object.BottomMenuRegistry.getKind(this) != 0;
    }

    /** The shown stock is a special one (an index or an overseas item): the host shows no order functions for it. */
    default void setSpecialStockMode(boolean special) {
        com.drateto.function.object.BottomMenuRegistry.setSpecialMode(this, special);
    }

    /** The trade flags of the shown stock (STKItem.flags), for the host's order functions. */
    default void updateStockFlags(String flags) {
        com.drateto.function.object.BottomMenuRegistry.setStockFlags(this, flags);
    }

    /** updateStockFlags under the name the double stock detail frame uses. */
    default void updateTradeFlags(String flags) {
        updateStockFlags(flags);
    }

    /** setupBottomMenu under the name the double stock detail frame uses (its frame kind and root view). */
    default void attachFrame(int kind, android.view.View root) {
        setupBottomMenu(kind, root);
    }

    /** The order buttons bar of the frame attached last (getBottomMenuLayout). */
    default android.widget.RelativeLayout getTradeButtonsLayout() {
        return getBottomMenuLayout();
    }

    /** Whether the host hides the frame's bottom bar: it does for a special stock (no order functions). */
    default boolean isFrameBottomHidden() {
        return com.drateto.function.object.BottomMenuRegistry.isSpecialMode(this);
    }

    /** The host's sliding side menu as the stock detail (style 3) drives it (the menu panel). */
    default android.view.View getSlidingMenuView() {
        return getMenuPanel();
    }

    /**
     * The stock detail (style 3) folded its own bottom bar away (open) or shows it again: the
     * host's bottom menu shows in its place while it is folded.
     */
    default void setBottomMenuOpen(boolean open) {
        setBottomMenuVisible(open);
    }

    /** The host's sliding side menu (the screen detail's name for its menu panel). */
    default com.drateto.widget.SlidingMenu getSlidingMenu() {
        return com.drateto.widget.SlidingMenu.of((android.app.Activity) this);
    }

    /** The host's side menu panel (the stock detail's function menu); the host is an activity. */
    default com.drateto.widget.MenuPanel getMenuPanel() {
        return com.drateto.widget.MenuPanel.of((android.app.Activity) this);
    }

    /** A quote channel failed while a page waited on it: the host stops showing that it waits. */
    default void handleError() {
        dismissProgress();
    }

    /** Whether the back key leaves the page (false keeps the page on back). */
    default void setBackKeyEnabled(boolean enabled) {
        com.drateto.function.object.AppState.backAllowed = enabled;
    }
    void setBottomMenuVisible(boolean visible);
    void setBottomMenuEnabled(boolean enabled);
    void setBottomMenuEnable(boolean enabled);
    void hideBottomMenu();
    void setTitleBarVisible(boolean visible);
    void setHeaderVisible(boolean visible);
    void setActionBarVisible(boolean visible);
    void setShowActionBar(boolean visible);
    void setToolbarVisible(boolean visible);
    void setMenuVisible(boolean visible);
    void showMenu();
    void setSlidingEnabled(boolean enabled);
    void setSwipeEnabled(boolean enabled);
    void setFullScreen(boolean fullScreen);
    void exitFullScreen();
    void dispatchFunctionEvent(Bundle bundle);
    void runEvent(Bundle bundle);
    void startFunction(Bundle bundle);
    void openFunctionForResult(Bundle bundle, int requestCode, Fragment target);
    void doFunctionEventForResult(Bundle bundle, int requestCode, Fragment target);
    void refresh();
    void goBack();
    boolean isProgressDialogShowing();
    boolean isProgressShowing();
    boolean isBusy();
    void stopProgress();
    void showErrorMessage(Activity activity, String message);

    /** A menu-like page is shown: the side menu may open over it (false: it may not). */
    void setMenuMode(boolean menuMode);
    /** Empties the item bar of the header. */
    void clearToolbar();
    void hideBottomTabBar();
    void setBottomTabBarEnabled(boolean enabled);
    /** Lets the page show its own custom action bar view (false: the kernel's title). */
    void setCustomActionBarEnabled(boolean enabled);
    /** The header and item bar as a fresh page expects them. */
    void prepareLayout();
    /** Takes the previous page's custom view off the action bar. */
    void resetActionBar();
    /** Clears the header title. */
    void resetTitleBar();
    /** Hands event and data to the page on screen (its onFunctionEvent). */
    void notifyEvent(int event, Bundle data);
    /** Hands a page's result to the page that opened it for a result; same as setResultData. */
    void sendResult(int resultCode, Bundle data);
    void showMessage(Activity activity, String message);
    /** Leaves the page on screen (back). */
    void popPage();

    /**
     * Receives the outcome of each security check; the Type argument names which check reported.
     */
    public interface OnSecurityCheckListener {

        /**
         * Constant names are lowercase, and renaming them changes what Type.name() and valueOf
         * use.
         */
        enum Type {
            rootCheck,
            usbDebugCheck
        }

        void onSecurityRisk(Type type);

        void onSecurityClear(Type type);
    }

    /** setCustomActionBarEnabled under the name the message pages use. */
    default void setActionBarCustomMode(boolean custom) {
        setCustomActionBarEnabled(custom);
    }

    /** A menu list page (futures / options categories) is shown; same as setMenuMode. */
    default void setActive(boolean active) {
        setMenuMode(active);
    }

    /** Same as setMenuMode. */
    default void setFrameEnabled(boolean enabled) {
        setMenuMode(enabled);
    }

    /** A page's view is gone: the host hides the loading indicator it may still show for it. */
    default void onFragmentViewDestroyed() {
        hideProgress();
    }

    /** showProgress; cancelable tells whether the user may close the indicator (it always may). */
    default void showProgress(boolean cancelable) {
        showProgress();
    }

    /** The menu button of a page was tapped; same as toggleMenu. */
    default void onMenuClick() {
        toggleMenu();
    }

    /** The page turned to portrait (true) or landscape: the bottom menu shows only in portrait. */
    default void setPortraitMode(boolean portrait) {
        setBottomMenuVisible(portrait);
    }

    /** Opens the page the bundle names; same as doFunctionEvent. */
    default void handleEvent(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    /** Hands a request code (and result) to a page, as onActivityResult. */
    interface ResultController {
        void handleEvent(int requestCode, int resultCode, android.content.Intent data);
    }

    /** The controller that hands results to the page shown now (getCurrentFragment). */
    default ResultController getController() {
        return new ResultController() {
            @Override
            public void handleEvent(int requestCode, int resultCode, android.content.Intent data) {
                Fragment page = getCurrentFragment();
                if (page != null) {
                    page.onActivityResult(requestCode, resultCode, data);
                }
            }
        };
    }


    /**
     * Shows page index of the host's detail pager with args (e.g. "ItemPosition"): the args go to
     * the shared detail bundle, the index to the app state, and the host refreshes its page.
     */
    /** Opens the page bundle names for a result to target (openFunction under the chart page's name). */
    default void openPage(Bundle bundle, int requestCode, Fragment target) {
        openFunction(bundle, requestCode, target);
    }

    /** Whether the page shown uses level-2 quotes (the host keeps it for its title bar). */
    default void setLevel2Mode(boolean level2) {
        com.drateto.function.object.AppState.statusStore.putBoolean("Level2Mode", level2);
    }

    default boolean isLevel2Mode() {
        return com.drateto.function.object.AppState.statusStore.getBoolean("Level2Mode", false);
    }

    /** Opens the page that the bundle's "FunctionEvent" names (doFunctionEvent under the stock info menu's name). */
    default void openPage(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    /** A page's view is gone: the host lets go of what it showed for it (releaseResources). */
    default void detach() {
        releaseResources();
    }

    /** A page paused: the host's loading state for it ends (hideLoading). */
    default void onFragmentPause() {
        hideLoading();
    }

    /** The page shows another item: the host drops its loading state and title before it refreshes. */
    default void reset() {
        hideLoading();
        resetTitleBar();
    }

    default void openPage(int index, Bundle args) {
        if (args != null) {
            com.drateto.function.util.FunctionUtil.getSharedBundle().putAll(args);
        }
        com.drateto.function.object.AppState.statusStore.putInt("PAGE", index);
        refreshPage();
    }


    /** A push message (body) a list page received, kept with the activity's push records. */
    default void updateRecord(Activity activity, String body) {
        if (body != null) {
            com.drateto.function.util.AppEventDispatcher.getInstance().record("PUSH", "", body);
        }
    }

    /** Whether the shown page's data is loaded (and needs no refresh): kept in the app state. */
    default void setDataLoaded(boolean loaded) {
        com.drateto.function.object.AppState.statusStore.putBoolean("PAGE_DATA_LOADED", loaded);
    }

    /** A page's view is being built: the host ends its start view (same as onPageStart). */
    default void enterPage() {
        onPageStart();
    }

    /** Whether the shown page takes part in the host's updates: kept in the app state. */
    default void setPageActive(boolean active) {
        com.drateto.function.object.AppState.statusStore.putBoolean("PAGE_ACTIVE", active);
    }

    /** Whether the page offers pull-to-refresh (its quotes are delayed): kept in the app state. */
    default void setRefreshEnabled(boolean enabled) {
        com.drateto.function.object.AppState.statusStore.putBoolean("PAGE_REFRESH_ENABLED", enabled);
    }

    /** Whether the page shows delayed quotes: kept in the app state. */
    default void setDelayed(boolean delayed) {
        com.drateto.function.object.AppState.statusStore.putBoolean("PAGE_DELAYED", delayed);
    }

    /** A push acknowledgement (a price alert the server confirmed) a page received: kept with the push records. */
    default void showPushAck(Activity activity, String content) {
        updateRecord(activity, content);
    }

    /** The page needs the user signed in (same as setLoginRequired(true)). */
    default void setLoginRequired() {
        setLoginRequired(true);
    }

    /**
     * The page's pull-down refresh is on (some items need refreshing by hand): the host shows its
     * loading state while it is, as the viewpager list does with setLoading.
     */
    default void setPullDownEnabled(boolean enabled) {
        setLoading(enabled);
    }

    /** showPushMessage under the name the finance list page uses. */
    default void showNotification(Activity activity, String message) {
        showPushMessage(activity, message);
    }

    /** Shows a pushed message (e.g. a quote alert) briefly over the page. */
    default void showPushMessage(Activity activity, String message) {
        com.drateto.variable.utility.ToastUtil.showMessage(activity, message);
    }

    /** The order frame closes itself when its back stack is empty (same as closePage). */
    default void closeFunction(Activity activity) {
        closePage();
    }
}
