/*
 * Base class for the trade pages, which ties each fragment to its host activity and shared app
 * services. onAttach keeps the activity, its support action bar and the activity as IFunction.
 * onCreate loads the property tables and brings back the page config from the arguments or from
 * the saved state. It then sets the window's soft-input mode. Push events reach onEventReceived
 * only when a subclass sets eventRegistrationNeeded before onCreateView; the listener is removed
 * again in onDestroyView. Navigation is sent to the host through restoreState. The optional
 * floating icon window is added by showFloatingIcon and taken down in onPause. onDetach drops
 * three property tables, which initData and getPropertyArray reload on demand.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.core.network.FunctionEventCallback;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramEvent;
import com.drateto.function.DimenRes;
import app.dravatec.TradeHost;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.AppLog;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.FunctionEventListener;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;

import java.util.Properties;

public class BaseFragment extends Fragment implements FunctionEventListener {
    public ImageView floatingView;
    protected Fragment rootFragment;
    protected Activity hostActivity;
    protected ActionBar actionBar;
    protected boolean active;
    protected Bundle configBundle;
    protected IFunction functionHost;
    protected PreferenceStore sqliteHelper;

    /**
     * A subclass sets this to true before onCreateView so that the push listener gets registered.
     */
    protected boolean eventRegistrationNeeded;
    /**
     * Not null only while a listener is registered; unregisterEventListener uses this to tell
     * whether there is anything to remove.
     */
    protected FunctionEventCallback eventListener;

    /**
     * These three tables are set to null in onDetach and reloaded lazily by initData and
     * getPropertyArray.
     */
    protected Properties functionProperties, systemProperties,tradeProperties;
    /** The display texts in the app's language (button labels, titles). */
    protected Properties languageProperties;
    /** The display texts (raw/message). */
    protected Properties properties;
    /** The display texts (raw/message) under the name the account list uses. */
    protected Properties textProperties;
    /** The icons of the account functions (raw/account_images). */
    protected Properties imageProperties;
    /** The menu settings (MENU_Code). */
    protected Properties menuProperties;
    /** The host that opens pages by event (the activity as IFunction), null until attached. */
    protected IFunction eventCallback;
    /** The page's stored settings (sqliteHelper), the texts (properties) and the menu settings
     *  (menuProperties) under the names the one-list account page uses. */
    protected PreferenceStore preferences;
    /**
     * This is the same object as properties, assigned in onCreate.
     */
    protected Properties messageProperties;
    /**
     * This is the same object as menuProperties, assigned in onCreate.
     */
    protected Properties tpConfig;
    /**
     * Not null only while the floating icon is in the window; onPause uses this to remove the icon
     * at most once.
     */
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams floatingLayoutParams=null;

    /**
     * Set to false by onStart and onCreateView, and to true by onStop.
     */
    protected boolean paused=false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;

        // If the host is not an AppCompatActivity, or it has no action bar so initActionBar fails,
        // actionBar stays null instead of the attach failing.
        try {
            actionBar = ((AppCompatActivity) hostActivity).getSupportActionBar();
            initActionBar(actionBar);

        } catch (Exception e) {
            actionBar = null;
        }

        try {
            functionHost = (IFunction) hostActivity;
        } catch (ClassCastException e) {
            functionHost = null;
        }
        // eventCallback is the same reference as functionHost, so it is null when the host does
        // not implement IFunction.
        eventCallback = functionHost;

        // The config is taken from the arguments only when there are some. onCreate may replace it
        // with the saved copy.
        if (getArguments() != null) {
            configBundle = getArguments();
        }
    }

    /**
     * Subclasses return true to get SOFT_INPUT_ADJUST_NOTHING; the default false gives
     * SOFT_INPUT_ADJUST_PAN.
     */
    public boolean shouldAdjustSoftInput() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setFunctionSoftInput casts getActivity() to IFunction, so the host must implement
        // IFunction by this point.
        setHasOptionsMenu(true);
        setFunctionSoftInput(false);
        rootFragment = this;

        sqliteHelper = TradeUtility.getSqliteHelper(hostActivity);

        functionProperties = PropertyLoader.loadFunctionProperties(hostActivity);
        systemProperties = PropertyLoader.loadSystemProperties(hostActivity);
        tradeProperties = PropertyLoader.loadTradeProperties(hostActivity);
        languageProperties = PropertyLoader.loadLanguageProperties(hostActivity);
        properties = PropertyLoader.loadProperties(hostActivity);
        // Several of these fields are aliases, so textProperties, messageProperties, tpConfig and
        // preferences share their objects with properties, menuProperties and sqliteHelper.
        textProperties = properties;
        imageProperties = PropertyLoader.loadImageProperties(hostActivity);
        menuProperties = PropertyLoader.loadMenuProperties(hostActivity);
        preferences = sqliteHelper;
        messageProperties = properties;
        tpConfig = menuProperties;

        if (savedInstanceState == null) {
            if (configBundle != null) {
                if (configBundle.containsKey("Composite")) {
                    boolean composite = configBundle.getBoolean("Composite");
                }
                boolean isChild = configBundle.getBoolean("CompositeChild");
            }
        } else {
            // prepared for restore state
            if (hostActivity == null) {
                hostActivity = getActivity();
            }
            if (rootFragment == null) {
                rootFragment = this;
            }
            if (functionHost == null) {
                try {
                    functionHost = (IFunction) hostActivity;
                } catch (ClassCastException e) {
                    functionHost = null;
                }
            }

            if (savedInstanceState.containsKey("Config")) {
                configBundle = savedInstanceState.getBundle("Config");

                if (configBundle.containsKey("Composite")) {
                    boolean composite = configBundle.getBoolean("Composite");
                }

                boolean isChild = configBundle.getBoolean("CompositeChild");
            }
        }

        // Below SDK 11 the pan mode is always used, whatever shouldAdjustSoftInput returns.
        if (DeviceInfo.sdkVersion >= 11) {
            if (shouldAdjustSoftInput()) {
                hostActivity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            } else {
                hostActivity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }else {
            hostActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }


    protected void registerEventListener() {
        // Unregistering first keeps repeated calls from leaving two listeners. The toString() key
        // must match the key that unregisterEventListener removes.
        unregisterEventListener();
        eventListener = new FunctionEventCallback() {
            @Override
            public void onEvent(TelegramEvent event) {
                onEventReceived(event);
            }
        };

        PushManager.getInstance().addListener(toString(), eventListener);
    }

    /**
     * This is a hook for subclasses; the base class ignores every event.
     */
    protected void onEventReceived(TelegramEvent event) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false so the key is reported as not handled, unless a subclass overrides this.
        return false;
    }

    @Override
    public void onFunctionEvent(String params) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The config is written under "Config", which onCreate reads back when the page is
        // restored.
        if (configBundle != null) {
            outState.putBundle("Config", configBundle);
        }
    }

    /**
     * Forwards the flag to the host's login requirement, so functionHost must not be null.
     */
    public void setFunctionActive(boolean active) {
        if (active) {
            functionHost.setLoginRequired(true);
        } else {
            functionHost.setLoginRequired(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        active = false;

        // Registration is paired with unregisterEventListener in onDestroyView.
        if (true == eventRegistrationNeeded) {
            registerEventListener();
        }

        // getActionBarCompat fetches the action bar on demand in case onAttach could not get it.
        getActionBarCompat().show();

        paused = false;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        active = true;

        unregisterEventListener();

        getActionBarCompat().show();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only these three tables are dropped; the other property fields keep their objects.
        systemProperties = null;
        functionProperties = null;
        tradeProperties = null;
    }

    private void initActionBar(ActionBar bar) {
        // When bar is null this throws, and both callers catch the exception and leave actionBar
        // null.
        bar.setDisplayShowTitleEnabled(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean flag) {
        super.setUserVisibleHint(flag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The account floating window is laid out again only when ACCInfo's isActiveBackNew flag
        // is set and the host is a TradeHost.
        if(ACCInfo.getInstance().isActiveBackNew){
            if(hostActivity instanceof TradeHost) {
                FloatingWindow floatingWindow = ((TradeHost)hostActivity).createAccountView(hostActivity);

                if(floatingWindow.isShowing()){
                    // With no tab layout, or a tab layout that is GONE, the value is 0. Otherwise
                    // it is the toolbar_height dimension in pixels.
                    int toolbar_height = (functionHost.getTabLayout() == null || functionHost.getTabLayout().getVisibility()== View.GONE ) ? 0 : getResources().getDimensionPixelSize(DimenRes.toolbar_height);
                    floatingWindow.updateLayout(LinearLayout.LayoutParams.MATCH_PARENT, toolbar_height, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The icon is removed only if showFloatingIcon added it, and the reference is then
        // cleared. After a resume, showFloatingIcon has to run again to bring the icon back.
        if(windowManager != null) {
            windowManager.removeView(floatingView);
            windowManager = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.log("BaseFragment: " + getClass().getSimpleName());

        // The shared TradeManager is reset every time a page resumes.
        TradeManager.instance.reset();
    }

    @Override
    public void onStart() {
        super.onStart();

        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        paused = true;
    }

    /**
     * A String value is split on commas, so "A,B,C" gives {"A","B","C"}. When getProperty returns
     * null, because the key is absent or the value is not a String, the raw value is cast to
     * String[]. A missing key, or any exception such as a failed cast, yields null.
     */
    protected String[] getPropertyArray(String key) {
        if (functionProperties == null) {
            functionProperties = PropertyLoader.loadFunctionProperties(hostActivity);
        }

        String[] propertyArray = null;

        try {
            if (functionProperties.getProperty(key) == null) {
                propertyArray = (String[]) functionProperties.get(key);
            } else {
                propertyArray = functionProperties.getProperty(key).split(",");
            }
        } catch (Exception ignore) {
        }

        return propertyArray;
    }

    /**
     * Makes sure the host and the property tables are at hand (they are dropped on detach) before a
     * page reads its data.
     */
    protected void initData() {
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
        if (functionProperties == null) {
            functionProperties = PropertyLoader.loadFunctionProperties(hostActivity);
        }
        if (systemProperties == null) {
            systemProperties = PropertyLoader.loadSystemProperties(hostActivity);
        }
        if (tradeProperties == null) {
            tradeProperties = PropertyLoader.loadTradeProperties(hostActivity);
        }
    }

    /** True for a page that places orders (the order frame); such a page needs a signed-in user. */
    public boolean isTradePage() {
        return false;
    }

    protected ActionBar getActionBarCompat() {
        if (actionBar == null) {
            try {
                actionBar = ((AppCompatActivity) hostActivity).getSupportActionBar();
                initActionBar(actionBar);

            } catch (Exception e) {
                actionBar = null;
            }
        }

        return actionBar;
    }

    /**
     * Events go to the host with the "EventManager" function type.
     */
    protected void postEvent(String eventName, Bundle bundle) {
        sendFunctionEvent("EventManager", eventName, bundle);
    }

    protected void sendFunctionEvent(String funcType, String eventName, Bundle bundle) {
        // The host receives a bundle with FunctionType, FunctionEvent and the caller's bundle
        // under Config, so functionHost must not be null.
        Bundle eventReserve = new Bundle();
        eventReserve.putString("FunctionType", funcType);
        eventReserve.putString("FunctionEvent", eventName);
        eventReserve.putBundle("Config", bundle);

        functionHost.restoreState(eventReserve);
    }

    /**
     * Passing true hides the host's header and false shows it.
     */
    public void setFunctionSoftInput(boolean on) {
        ((IFunction) getActivity()).setHeaderHidden(on);
    }

    public void setSoftInputAdjust(boolean on) {
    }

    // Adds a 64x64 overlay icon window at the top-left corner
    public void showFloatingIcon() {
        // TYPE_PHONE places a window above the app. FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL
        // lets touches outside the 64-pixel square reach the windows beneath.
        windowManager = (WindowManager) hostActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        floatingLayoutParams = new WindowManager.LayoutParams();
        floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        floatingLayoutParams.format = PixelFormat.RGBA_8888;
        floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatingLayoutParams.x = 0;
        floatingLayoutParams.y = 0;
        floatingLayoutParams.width = 64;
        floatingLayoutParams.height = 64;

        floatingView = new ImageView(hostActivity);
        // The hook runs before addView, so a subclass can set the image before the icon appears.
        onFloatingViewReady();

        windowManager.addView(floatingView, floatingLayoutParams);
    }

    protected void onFloatingViewReady() {
    }

    public boolean unregisterEventListener() {
        // Returns true only when a registered listener was removed.
        if (eventListener != null) {
            PushManager.getInstance().removeListener(toString());
            eventListener = null;

            return true;
        }

        return false;
    }

    /** Draws the page's view again (after its data or a setting changed). */
    protected void refreshView() {
        // Does nothing while the page has no view.
        View view = getView();
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
    }

    /** The activity this page runs in (the attached one, else the fragment's activity). */
    protected Activity getHostActivity() {
        return hostActivity != null ? hostActivity : getActivity();
    }
}
