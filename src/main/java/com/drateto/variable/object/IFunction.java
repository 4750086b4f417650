package com.drateto.variable.object;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/**
 * Services a hosted page calls on its container: header and footer visibility, loading state,
 * fragment transactions, results and security-check listeners.
 */
public interface IFunction {

    boolean isLoggedIn();
    void setHeaderHidden(boolean b);
    void setFooterHidden(boolean b);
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
    void replaceFragment(Bundle arguments, androidx.fragment.app.k fm,
                         int transitionIn,
                         int transitionOut, Fragment f);
    void setTabView(int index, View v);
    LinearLayout getTabLayout();
    void setResultData(int resultCode, Bundle data);
    void clearItems();
    void addItemView(LinearLayout view, String namaStok);
    void commitFragment(Bundle bundle, androidx.fragment.app.k fm,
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
    void dispatchEvent(Bundle bundle, androidx.fragment.app.k fm, int containerResId);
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
    void setMenuEnabled(boolean enabled);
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
}
