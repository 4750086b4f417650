package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.drateto.securities.utility.AppLog;
import app.core.network.FunctionEventCallback;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramEvent;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.info.TradeInfoDialog;
import com.drateto.variable.object.trade.info.TradeMeta;
import com.drateto.variable.object.trade.info.TradeSession;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.util.FunctionUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Base for function fragments. It keeps the hosting activity, read as IFunction, and the config
 * bundle taken from the arguments or from saved state. It also holds the push-quote listener and
 * the state of a one-time sequence of tip popups.
 */
public class BaseFragment extends Fragment implements PageCallback {
    protected IFunction host = null;
    /** host under the name some pages use; set with it. */
    protected IFunction eventCallback = null;
    /** host under another name some pages use; set with it. */
    protected IFunction eventManager = null;
    /** host under the name the finance list page calls it. */
    protected IFunction functionCallback = null;
    private ActionBar actionBar = null;
    public Activity activity = null;
    protected Properties configProperties;
    protected Properties textProperties;
    protected Fragment rootFragment = null;
    protected FunctionEventCallback listener = null;
    protected boolean composite = false;
    protected boolean compositeChild = false;
    protected boolean newStockDetail = false;
    protected Bundle config = null;
    protected WindowManager windowManager = null;
    protected WindowManager.LayoutParams overlayParams = null;
    public ImageView overlayView = null;
    public PopupWindow tipsPopup;
    public String tipsKey;
    public String[] tipLines;
    public ArrayList anchorViews;
    public int tipIndex = 0;
    public boolean tipsShown = false;
    protected boolean pendingListener;
    /** Same role as pendingListener, under the name the after-market pages set. */
    protected boolean setListener;
    /** Same role as pendingListener, under the name the buy/sell ability page sets. */
    protected boolean notifySlide;
    protected boolean resumed = false;
    public boolean popupShowing = false;
    protected boolean viewCreated = false;
    /** True from the page's view creation until its view is destroyed (the web pages check it). */
    protected boolean isAlive = false;
    /** The state the page was created with (null on a fresh start); the start hooks get it. */
    private Bundle startState;
    protected STKItem stkItem;
    protected boolean itemChanged = false;
    /** The no-data text of the data pages (their layouts' no_data_text). */
    protected TextView noDataText;
    /** True while a data page waits for its first answer (no no-data text yet). */
    protected boolean waitingForData = false;
    /** The data servers answer the new, shorter telegrams (config NEW_TELEGRAM=Y); read in onCreate. */
    protected boolean isNewTelegram = false;

    private void configureActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onItemSelected2(STKItem stkItem) {
        // Only flags the change; the passed item is not stored in stkItem.
        this.itemChanged = true;
        onItemChanged(stkItem);
    }

    /**
     * A push changed the shown item: current is the stored item with the push merged in, pushed
     * the pushed fields alone. Keeps current as the page's item, flags the change and hands it on,
     * on a StockItemListener page (the tick lists, 警示), to onStockItemPush; pages that draw the item
     * override this. (onPairSelected, which pushUpdate calls next, reaches onStkItemPush.)
     */
    public void onItemPushed(STKItem current, STKItem pushed) {
        this.stkItem = current;
        this.itemChanged = true;
        if (this instanceof com.drateto.function.object.StockItemListener) {
            ((com.drateto.function.object.StockItemListener) this).onStockItemPush(pushed, current);
        }
    }

    /** A push as the classical tick list takes it (the merged item, the pushed one), from onPairSelected. */
    public void onStkItemPush(STKItem current, STKItem pushed) {
    }

    public void saveTipsTime() {
        PreferenceStore store = new PreferenceStore(this.activity);
        store.open();
        store.putString(this.tipsKey + "_tipsTime", this.textProperties.getProperty(this.tipsKey + "_Tips").split(",")[0]);
        // Appends the key with a trailing comma, e.g. "A_tipsTime,B_tipsTime,". There is no
        // duplicate check, so saving the same key twice lists it twice.
        store.putString("tipsList", store.getString("tipsList", "") + this.tipsKey + "_tipsTime,");
    }

    protected void sendEvent(String eventName, Bundle bundle) {
        dispatchEvent("EventManager", eventName, bundle);
    }

    protected void sendEventAt(String eventName, Bundle bundle, int position, FragmentManager supportFragmentTransaction) {
        sendEventAtPosition(eventName, bundle, false, position, supportFragmentTransaction);
    }

    protected void sendEventAtPosition(String eventName, Bundle bundle, boolean isTab, int position, FragmentManager supportFragmentTransaction) {
        dispatchEventToLayout("EventManager", eventName, bundle, position, supportFragmentTransaction);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().show();
        }
        if (TradeSession.isActive()) {
            Object tradeInfo = TradeInfoDialog.find(this.activity);
            if (TradeInfoDialog.isShowing(tradeInfo)) {
                int top = 0;
                // The top margin is the toolbar height only while a toolbar exists and is not
                // gone. Otherwise it is 0.
                if (!(this.host.getToolbar() == null || this.host.getToolbar().getVisibility() == View.GONE)) {
                    top = getResources().getDimensionPixelSize(DimenIds.toolbar_height);
                }
                TradeInfoDialog.setMargins(this.activity, -1, top, -1, -1);
            }
        }
        openFunctionWindow(this.config);
        onActivityCreatedSetup(savedInstanceState);
    }

    protected void dispatchEvent(String functionType, String functionEvent, Bundle config) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", functionType);
        bundle.putString("FunctionEvent", functionEvent);
        bundle.putBundle("Config", config);
        this.host.restoreState(bundle);
    }

    protected void dispatchEventToLayout(String functionType, String functionEvent, Bundle config, int layout, FragmentManager supportFragmentTransaction) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", functionType);
        bundle.putString("FunctionEvent", functionEvent);
        bundle.putBundle("Config", config);
        // Layout codes 1, 2 and 3 pick the left, centre and right containers. Code 0 and any other
        // value go through restoreState.
        if (layout == 0) {
            this.host.restoreState(bundle);
        } else if (layout == 1) {
            this.host.commitFragment(bundle, supportFragmentTransaction, ResId.tv_Left_layout);
        } else if (layout == 2) {
            this.host.commitFragment(bundle, supportFragmentTransaction, ResId.tv_Center_layout);
        } else if (layout == 3) {
            this.host.commitFragment(bundle, supportFragmentTransaction, ResId.tv_Right_layout);
        } else {
            this.host.restoreState(bundle);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // If the activity is not an AppCompatActivity, the cast throws, actionBar stays null,
            // and getActionBar() retries later.
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            this.actionBar = actionBar;
            configureActionBar(actionBar);
        } catch (Exception e) {
            this.actionBar = null;
        }
        try {
            // host stays null when the activity does not implement IFunction.
            this.host = (IFunction) activity;
            this.eventCallback = this.host;
            this.eventManager = this.host;
            this.functionCallback = this.host;
        } catch (ClassCastException e2) {
            this.host = null;
        }
        if (getArguments() != null) {
            this.config = getArguments();
        }
        onAttachActivity(activity);
    }

    /**
     * Called at the end of attaching (onAttach), once activity, host and config are set; pages that
     * read their settings on attach override it (also under the name attachActivity).
     */
    public void onAttachActivity(Activity activity) {
        attachActivity(activity);
    }

    /** See onAttachActivity. */
    public void attachActivity(Activity activity) {
    }

    /**
     * Called at the end of creation (onCreate), once the properties and flags are read; pages that
     * prepare their data on create override it.
     */
    public void onCreateFragment(Bundle savedInstanceState) {
    }

    /** The host that moves between pages (goBack, doFunctionEvent). */
    protected IFunction getPageManager() {
        return this.host;
    }

    /** The page is shown; pages reload what they show here. By default it refreshes. */
    public void onPageShow() {
        onRefresh();
    }

    /** The page's action bar is to be built again (its tab became the shown one). */
    public void onCreateActionBar() {
        onPageShow();
    }

    /** The host that moves between pages, under the name some pages use (goBack, doFunctionEvent). */
    protected IFunction getRouter() {
        return this.host;
    }

    /** Same as getPageManager. */
    protected IFunction getPageCallback() {
        return this.host;
    }

    protected void dispatchEventToTab(String functionType, String functionEvent, Bundle config, boolean clearSelfShow, int index, FragmentManager supportFragmentTransaction) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", functionType);
        bundle.putString("FunctionEvent", functionEvent);
        bundle.putBundle("Config", config);
        if (clearSelfShow) {
            if (supportFragmentTransaction == null) {
                this.host.commitFragment(bundle, getFragmentManager(), ResId.root_tab);
            } else {
                this.host.commitFragment(bundle, supportFragmentTransaction, ResId.root_tab);
            }
        } else if (index == 0) {
            this.host.restoreState(bundle);
        } else {
            // Here index is passed on as the container argument itself, unlike the 1–3 codes in
            // dispatchEventToLayout.
            this.host.commitFragment(bundle, supportFragmentTransaction, index);
        }
    }

    public void showTipBelow(final View anchorView, final String text, final String marginRight) {
        showTipPopup(anchorView, text, marginRight, false);
    }

    public void showTipPopup(View v, String text, String marginTop, boolean isUp) {
        LinearLayout.LayoutParams layoutParams;
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        // The centre uses the parent-relative getLeft/getRight, not the screen position, with
        // integer division. For example, left 10 and right 31 give 20.
        float anchorPosX = (float) ((v.getLeft() + v.getRight()) / 2);
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        RelativeLayout popupLayout = isUp ?
                (RelativeLayout) layoutInflater.inflate(LayoutIds.popup_tips_up_layout, null)
                : (RelativeLayout) layoutInflater.inflate(LayoutIds.popup_tips_layout, null);
        View leftTipImg = popupLayout.findViewById(ResId.tips_left);
        // Keeps the arrow inside the padded area. For example, padding 24 and centre 12 give 34.
        if (anchorPosX < ((float) popupLayout.getPaddingLeft())) {
            anchorPosX = (float) (popupLayout.getPaddingLeft() + 10);
        }
        // A string longer than one character is read as a fraction of screen width. For example,
        // "0.3" on a 1080 px screen gives 324 minus the left padding. Shorter strings use the
        // anchor centre instead. Non-numeric longer strings throw NumberFormatException.
        if (marginTop.length() > 1) {
            layoutParams = (LinearLayout.LayoutParams) leftTipImg.getLayoutParams();
            layoutParams.width = ((int) (Double.valueOf(marginTop).doubleValue() * ((double) dm.widthPixels))) - popupLayout.getPaddingLeft();
        } else {
            layoutParams = (LinearLayout.LayoutParams) leftTipImg.getLayoutParams();
            layoutParams.width = (int) (anchorPosX - ((float) popupLayout.getPaddingLeft()));
        }
        TextView popupTextView = (TextView) popupLayout.findViewById(ResId.tips_text);
        popupTextView.setText(text);
        popupTextView.bringToFront();
        popupTextView.setTextSize((float) ViewUtil.scaleTextSize(this.activity, 6));
        // The popup spans the full screen width and wraps its content in height.
        this.tipsPopup = new PopupWindow(popupLayout, dm.widthPixels, -2, false);
        // Any touch on the bubble dismisses it, and dismissing triggers the next tip.
        popupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (BaseFragment.this.tipsPopup.isShowing()) {
                    BaseFragment.this.tipsPopup.dismiss();
                }
                return true;
            }
        });
        this.tipsPopup.setFocusable(true);
        // A background drawable is set because PopupWindow needs one on older platform versions to
        // dismiss on outside touch or back.
        this.tipsPopup.setBackgroundDrawable(new ColorDrawable());
        this.tipsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseFragment.this.showNextTip();
            }
        });
        if (isUp) {
            // For the upward bubble, the bottom padding equals the screen height minus the
            // anchor's top. The content then ends at the anchor while the window sits at the
            // screen bottom.
            popupLayout.setPadding(popupLayout.getPaddingLeft(), 0, popupLayout.getPaddingRight(), dm.heightPixels - v.getTop());
            this.tipsPopup.showAtLocation(getView(), 0, 0, dm.heightPixels);
            return;
        }
        this.tipsPopup.showAsDropDown(v, (int) anchorPosX, 0);
    }

    public void showTipAtScreen(String text, String marginTop, String topRatio, boolean isUp) {
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        RelativeLayout popupLayout = isUp ?
                (RelativeLayout) layoutInflater.inflate(LayoutIds.popup_tips_up_layout, null)
                : (RelativeLayout) layoutInflater.inflate(LayoutIds.popup_tips_layout, null);
        ((LinearLayout.LayoutParams) popupLayout.findViewById(ResId.tips_left).getLayoutParams()).width = ((int) (((double) dm.widthPixels) * Double.valueOf(marginTop).doubleValue())) - popupLayout.getPaddingLeft();
        TextView popupTextView = (TextView) popupLayout.findViewById(ResId.tips_text);
        popupTextView.setText(text);
        popupTextView.bringToFront();
        popupTextView.setTextSize((float) ViewUtil.scaleTextSize(this.activity, 6));
        this.tipsPopup = new PopupWindow(popupLayout, dm.widthPixels, -2, false);
        popupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (BaseFragment.this.tipsPopup.isShowing()) {
                    BaseFragment.this.tipsPopup.dismiss();
                }
                return true;
            }
        });
        this.tipsPopup.setFocusable(true);
        this.tipsPopup.setBackgroundDrawable(new ColorDrawable());
        this.tipsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseFragment.this.showNextTip();
            }
        });
        if (isUp) {
            // topRatio is a fraction of screen height. For example, "0.25" on 2000 px gives a
            // bottom padding of 1500 in the upward case, and a y of 500 in the downward case.
            popupLayout.setPadding(popupLayout.getPaddingLeft(), 0, popupLayout.getPaddingRight(), (int) (((double) dm.heightPixels) * (1.0d - Double.parseDouble(topRatio))));
            this.tipsPopup.showAtLocation(getView(), 0, 0, dm.heightPixels);
            return;
        }
        this.tipsPopup.showAtLocation(getView(), 0, 0, (int) (((double) dm.heightPixels) * Double.parseDouble(topRatio)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.rootFragment = this;
        this.configProperties = PropertyLoader.loadConfig(this.activity);
        this.textProperties = PropertyLoader.loadMessages(this.activity);
        this.isNewTelegram = "Y".equalsIgnoreCase(this.configProperties.getProperty("NEW_TELEGRAM", "N"));
        // On fresh creation the flags come from the arguments, and CompositeChild and
        // NewStockDetail default to false when absent. On restore they come from the "Config"
        // bundle written in onSaveInstanceState, and NewStockDetail is changed only if present.
        if (savedInstanceState == null) {
            if (this.config != null) {
                if (this.config.containsKey("Composite")) {
                    this.composite = this.config.getBoolean("Composite");
                }
                this.compositeChild = this.config.getBoolean("CompositeChild");
                this.newStockDetail = this.config.getBoolean("NewStockDetail");
            }
        } else {
            if (this.activity == null) {
                this.activity = getActivity();
            }
            if (this.rootFragment == null) {
                this.rootFragment = this;
            }
            if (this.host == null) {
                try {
                    this.host = (IFunction) this.activity;
                    this.eventCallback = this.host;
            this.eventManager = this.host;
                    this.functionCallback = this.host;
                } catch (ClassCastException e) {
                    this.host = null;
                }
            }
            if (savedInstanceState.containsKey("Config")) {
                this.config = savedInstanceState.getBundle("Config");
                if (this.config.containsKey("Composite")) {
                    this.composite = this.config.getBoolean("Composite");
                }
                if (this.config.containsKey("NewStockDetail")) {
                    this.newStockDetail = this.config.getBoolean("NewStockDetail");
                }
                this.compositeChild = this.config.getBoolean("CompositeChild");
            }
        }
        if (DeviceInfo.sdkVersion < 11) {
            this.activity.getWindow().setSoftInputMode(32);
        } else if (!this.composite) {
            if (isAdjustResizeEnabled()) {
                this.activity.getWindow().setSoftInputMode(16);
            } else {
                this.activity.getWindow().setSoftInputMode(32);
            }
        }
        this.isComposite = this.composite;
        onCreateFragment(savedInstanceState);
        this.startState = savedInstanceState;
        restoreState(savedInstanceState);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When pendingListener is set, push registration happens at view creation rather than
        // earlier.
        if (true == this.pendingListener || this.setListener || this.notifySlide) {
            registerListener();
        }
        this.resumed = false;
        this.isAlive = true;
        this.isDestroyView = false;
        this.viewDestroyed = false;
        return createContentView(inflater, container, savedInstanceState);
    }

    public boolean isAdjustResizeEnabled() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.isAlive = false;
        this.isDestroyView = true;
        this.viewDestroyed = true;
        // The push listener is dropped before the host reloads its page.
        unregisterListener();
        unregisterListeners();
        this.host.reloadPage();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.textProperties = null;
        this.configProperties = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
        onVisibilityChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // windowManager is set only by createOverlay, so the overlay is removed only if it was
        // added.
        if (this.windowManager != null) {
            this.windowManager.removeView(this.overlayView);
            this.windowManager = null;
        }
        onPauseFragment();
        onBackground();
    }

    public boolean canSwipeBack() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("base, BaseFragment: " + getClass().getSimpleName());
        TradeMeta.refresh();
        onResumeFragment();
        onResumeView();
    }

    public void setAutoRefresh(boolean flag) {
        if (flag) {
            this.host.setLoginRequired(true);
        } else {
            this.host.setLoginRequired(false);
        }
    }

    @Override
    public void onQueryChanged(String str) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item entries are removed from the live config, not a copy, so getConfig() no longer
        // has them afterwards.
        if (this.config != null) {
            if (this.config.containsKey("stkItem")) {
                this.config.remove("stkItem");
            }
            if (this.config.containsKey("ItemSet")) {
                this.config.remove("ItemSet");
            }
            outState.putBundle("Config", this.config);
        }
        saveState(outState);
        onSaveState(outState);
    }

    protected void registerListener() {
        // Clearing first keeps at most one listener registered under this fragment's toString()
        // key. Unregistering uses the same key.
        unregisterListener();
        this.listener = new FunctionEventCallback() {
            @Override
            public void onEvent(final TelegramEvent telegramObject) {
                // onQuoteUpdate always runs on the UI thread, through the activity held when the
                // event arrives.
                BaseFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseFragment.this.onQuoteUpdate(telegramObject);
                    }
                });
            }
        };
        PushManager.getInstance().register(toString(), this.listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.resumed = false;
        reloadOnStart(this.startState);
        onStartFragment(this.startState);
    }

    protected void onQuoteUpdate(TelegramEvent telegramObject) {
        onPrepare(telegramObject);
        telegramEnd(telegramObject);
    }

    /** Called first for every quote event, before telegramEnd; pages that prepare for it override this. */
    protected void onPrepare(TelegramEvent event) {
        // nothing to prepare by default
    }

    /** onQuoteUpdate under the name the tick pages override (a channel's state changed). */
    protected void telegramEnd(TelegramEvent event) {
        onTelegramEvent(event);
    }

    /** The last push or answer event the page was told about (onTelegramEvent). */
    protected TelegramEvent lastTelegramEvent;

    /** telegramEnd under the name the subscription pages override. */
    protected void onTelegramEvent(TelegramEvent event) {
        this.lastTelegramEvent = event;
        onRequestResult(event);
        onServerStateChanged(event);
    }

    /**
     * A server channel's state changed (the stock detail frame's name of the event): pages that
     * ask or subscribe again once their server is back override it.
     */
    protected void onServerStateChanged(TelegramEvent event) {
        this.lastServerState = event == null ? -1 : event.state;
        if (event != null) {
            notifyNetworkStatusChanged(new lib.network.core.NetworkStatusEvent(event));
        }
        onConnectionChanged(app.core.network.ConnectionEvent.of(event));
    }

    /** onServerStateChanged under the name the finance list overrides (it asks again once back). */
    protected void onConnectionChanged(app.core.network.ConnectionEvent event) {
        onTelegramResult(event);
    }

    /** The page lays the trade overlay over itself (pages that offer it override this). */
    public boolean isOverlayEnabled() {
        return false;
    }

    /**
     * Lays the trade session's overlay (its "OVERLAY" text) over the page's view, once, when the
     * page offers it; a tap takes it away.
     */
    protected void showOverlay() {
        if (!isOverlayEnabled() || !(getView() instanceof android.view.ViewGroup)) {
            return;
        }
        final android.view.ViewGroup root = (android.view.ViewGroup) getView();
        if (root.findViewWithTag("TradeOverlay") != null) {
            return;
        }
        com.drateto.variable.object.trade.TradeSessionInfo session = com.drateto.variable.object.trade.TradeManager.TradeSession;
        final android.widget.TextView overlay = new android.widget.TextView(activity);
        overlay.setTag("TradeOverlay");
        overlay.setBackgroundColor(0xAA000000);
        overlay.setTextColor(android.graphics.Color.WHITE);
        overlay.setGravity(android.view.Gravity.CENTER);
        overlay.setText(session == null ? "" : session.getMessage("OVERLAY"));
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
            }
        });
        root.addView(overlay, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Records that the page's screen was shown (AnalyticsTracker). */
    protected void trackScreen(String screenName) {
        com.drateto.function.tracker.AnalyticsTracker.getInstance().track(screenName, "screen");
    }

    /**
     * The last name of the event chain (the odd-lot best five's): a failed request ends the
     * host's progress; pages that act on their answers override it.
     */
    protected void onTelegramResult(TelegramEvent event) {
        if (event != null && event.resultCode != 0 && host != null) {
            host.dismissProgress();
        }
    }

    /** The state of the last server event (TelegramEvent.STATE_...), -1 before any. */
    protected int lastServerState = -1;


    /** The page's loading indicator: the host's loading view, shown while a page loads. */
    protected final ProgressIndicator progressIndicator = new ProgressIndicator();

    protected final class ProgressIndicator {
        public void showProgress() {
            if (host != null) {
                host.showLoading();
            }
        }

        public void hideProgress() {
            if (host != null) {
                host.hideLoading();
            }
        }
    }

    /** The page's view was built through its own initView (non-composite best five). */
    protected boolean launched = false;

    /** The page shows item from now on, its paging started over (a detail frame added it). */
    public void addStock(STKItem item) {
        setStkItem(item);
    }

    /** The detail frame moved from one item to the next (item, previous). */
    public void changeStock(STKItem item, STKItem previous) {
        setStkItem(item);
    }

    /** The page drops what it loaded for its item (the frame is about to change items). */
    public void resetStock() {
        this.itemChanged = true;
        clearData();
    }

    /** resetStock under the name the classical tick list overrides: drops its loaded data. */
    public void clearData() {
    }

    /** The page listens to its frame's item changes (registered as an item listener). */
    protected boolean hasStkItemListener = false;

    /** The page is one page of a pager of pages (the classical detail's), which shows its progress itself. */
    protected boolean pagerMode = false;

    /** resetStock under the name the paged tick page uses. */
    public void resetData() {
        resetStock();
    }

    /** stopLoader under the name the paged tick page uses. */
    protected void releaseTelegram() {
        stopLoader();
    }

    /** The page's item changed since it last loaded (its data must be asked for again). */
    protected boolean isReloadNeeded() {
        return itemChanged;
    }

    /** Stops the page's push loading: its connection-event callback is dropped. */
    protected void stopLoader() {
        unregisterListener();
    }

    protected boolean hasConfigKey(String key) {
        if (this.configProperties == null) {
            this.configProperties = PropertyLoader.loadConfig(this.activity);
        }
        return this.configProperties.containsKey(key);
    }

    @Override
    public void onDataLoaded() {
        // the page loads its data again (pages name their loader reloadData; requestData by default)
        reloadData();
    }

    /** True from the page's view being destroyed until a new view is created. */
    protected boolean isDestroyView;

    /** Loads the page's data again from the start (requestData); pages that hold data drop it first. */
    public void reloadData() {
        requestData();
    }

    /** The pair of items of a paired page was reloaded: the page loads its data again. */
    public void onPairRefresh() {
        onDataLoaded();
    }

    /** When the page last asked for its data (SystemClock.uptimeMillis), 0 before the first time. */
    protected long lastRequestTime;

    /**
     * Asks the page's data from its servers; onDataLoaded (the host's load) calls it. Pages that
     * load data override it and call super first.
     */
    public void requestData() {
        this.lastRequestTime = android.os.SystemClock.uptimeMillis();
    }

    protected void initOverlayView() {
    }

    public boolean unregisterListener() {
        if (this.listener == null) {
            return false;
        }
        PushManager.getInstance().unregister(toString());
        this.listener = null;
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.resumed = true;
        onStopSetup();
    }

    @Override
    public void onRefresh() {
        cancelUpdates();
        onReleaseView();
    }

    /** onRefresh under the name the best-five view uses: queued updates are dropped. */
    public void cancelUpdates() {
    }

    /**
     * Runs at most once per instance: tipsShown is set before any check, so a missing or
     * already-seen tip set is not retried. The "<key>_Tips" value is
     * "<version>,<line>/n<line>...". The separator is the literal two characters "/n", not a
     * newline. Any exception is printed and swallowed.
     */
    public void startTips(String key) {
        try {
            if (this.tipsShown) {
                return;
            }
            this.tipsShown = true;
            this.tipsKey = key;
            String tipsData = this.textProperties.getProperty(key + "_Tips");
            if (tipsData == null) {
                return;
            }
            String tipsVersion = tipsData.split(",", 2)[0];
            PreferenceStore ps = new PreferenceStore(this.activity);
            ps.open();
            // The tips are skipped when the stored version string matches the first field of the
            // property exactly.
            if (ps.getString(key + "_tipsTime", "").length() > 0 && ps.getString(key + "_tipsTime", "").equals(tipsVersion)) {
                return;
            }
            if (tipsData != null && tipsData.length() > 0) {
                this.tipLines = tipsData.split(",", 2)[1].split("/n");
                // Deferred with post() so the first popup is built after the current UI work, when
                // the anchor views have positions.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        BaseFragment.this.showNextTip();
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewCreated = true;
        // onCreateView clears these only when a page builds its view through it; a composite MinutePriceFragment does not.
        this.isDestroyView = false;
        this.viewDestroyed = false;
    }

    public void showNextTip() {
        // tipIndex moves forward on every call. Each popup's dismiss calls back here, so the tips
        // show one after another until the list runs out.
        if (this.tipIndex < this.tipLines.length) {
            // Each tip line: anchor index : "down"/"up" : position : text
            String[] tipPositionType = this.tipLines[this.tipIndex].split(":", 4);
            // A negative anchor index places the tip by screen ratios, and the position field must
            // then be "widthRatio,heightRatio". Otherwise the index selects a view from
            // anchorViews, and the position field goes on unsplit.
            if (Integer.parseInt(tipPositionType[0]) < 0) {
                if (tipPositionType[1].equals("down")) {
                    showTipAtScreen(tipPositionType[3], tipPositionType[2].split(",")[0], tipPositionType[2].split(",")[1], false);
                } else if (tipPositionType[1].equals("up")) {
                    showTipAtScreen(tipPositionType[3], tipPositionType[2].split(",")[0], tipPositionType[2].split(",")[1], true);
                }
            } else if (tipPositionType[1].equals("down")) {
                showTipBelow((View) this.anchorViews.get(Integer.parseInt(tipPositionType[0])), tipPositionType[3], tipPositionType[2]);
            } else if (tipPositionType[1].equals("up")) {
                showTipPopup((View) this.anchorViews.get(Integer.parseInt(tipPositionType[0])), tipPositionType[3], tipPositionType[2], true);
            }
            this.tipIndex++;
            return;
        }
        // Reached only after the last tip, so the version is stored only once the whole sequence
        // has been shown.
        saveTipsTime();
    }

    public boolean canShowTips() {
        return false;
    }

    public Bundle getConfig() {
        return this.config;
    }

    @Override
    public Fragment getDetailFragment() {
        return this;
    }

    /** The page that holds this one (a composite page's frame), else the host's current page. */
    protected Fragment getCurrentFragment() {
        Fragment parent = getParentFragment();
        return parent != null ? parent : (this.host == null ? null : this.host.getCurrentFragment());
    }

    /** The fragment manager of the container this page is shown in (its frame's child manager). */
    protected FragmentManager getContainer() {
        return getFragmentManager();
    }

    public void onFunctionEvent(int event, Bundle config) {
    }

    protected Properties getConfigProperties(Context context) {
        if (this.configProperties != null) {
            return this.configProperties;
        }
        return this.configProperties = PropertyLoader.loadConfig(context);
    }

    /** getPropertyArray under the name the stock info menu uses: a config value split on commas. */
    protected String[] getConfigArray(String key) {
        return getPropertyArray(key);
    }

    protected String[] getPropertyArray(String key) {
        if (this.configProperties == null) {
            this.configProperties = PropertyLoader.loadConfig(this.activity);
        }
        try {
            // A string value is split on commas. A non-string value is cast to String[]. A missing
            // key yields null, and any failure, including a bad cast, also yields null.
            return this.configProperties.getProperty(key) == null ? (String[]) this.configProperties.get(key) : this.configProperties.getProperty(key).split(",");
        } catch (Exception e) {
            return null;
        }
    }

    public Properties getTextProperties(Context context) {
        if (this.textProperties != null) {
            return this.textProperties;
        }
        return this.textProperties = PropertyLoader.loadMessages(context);
    }

    public STKItem getStkItem() {
        return this.stkItem;
    }

    @Override
    public void onPairSelected(STKItem item, STKItem otherItem) {
        // the detail frames' push (the merged item, the pushed one) reaches the classical tick list's onStkItemPush
        onStkItemPush(item, otherItem);
        onStockItemChanged(item, otherItem);
    }

    /** onPairSelected under the name the best-five view uses (the new item, the one before). */
    public void onStockItemChanged(STKItem item, STKItem previous) {
        onItemUpdated(item, previous);
    }

    protected String getResourceText(int resId) {
        return FunctionUtil.getText(this.activity, resId);
    }

    /** The message for a negative result of a telegram send. */
    public String getErrorMessage(int code) {
        return FunctionUtil.getErrorMessage(this.activity, code);
    }

    protected ActionBar getActionBar() {
        if (this.actionBar == null) {
            try {
                ActionBar actionBar = ((AppCompatActivity) this.activity).getSupportActionBar();
                this.actionBar = actionBar;
                configureActionBar(actionBar);
            } catch (Exception e) {
                this.actionBar = null;
            }
        }
        return this.actionBar;
    }

    /** getActionBar() under the name some pages call it by. */
    protected ActionBar getCustomActionBar() {
        return getActionBar();
    }

    /** getActionBar() under the name some pages call it by. */
    protected ActionBar getActionBarCompat() {
        return getActionBar();
    }

    /** getActionBar() under the name some pages call it by. */
    protected ActionBar getTitleBar() {
        return getActionBar();
    }

    /** getActionBar() under the name some pages call it by. */
    protected ActionBar actionBar() {
        return getActionBar();
    }

    /** getActionBar() under the name some pages call it by. */
    protected ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /** getFragmentManager() under the name some pages call it by. */
    protected FragmentManager getHostFragmentManager() {
        return getFragmentManager();
    }

    protected void createOverlay() {
        this.windowManager = (WindowManager) this.activity.getSystemService("window");
        this.overlayParams = new WindowManager.LayoutParams();
        // TYPE_PHONE windows need the overlay permission, or addView fails.
        this.overlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        this.overlayParams.format = 1;
        this.overlayParams.flags = 40;
        this.overlayParams.x = 0;
        this.overlayParams.y = 0;
        this.overlayParams.width = 64;
        this.overlayParams.height = 64;
        this.overlayView = new ImageView(this.activity);
        // initOverlayView runs before addView, so subclasses set up the 64×64 image before it is
        // shown at 0,0.
        initOverlayView();
        this.windowManager.addView(this.overlayView, this.overlayParams);
    }

    public boolean isSpecialMode() {
        return GlobalConfig.buildNumber == 1 && !GlobalConfig.enableLocalCache;
    }

    /** The page is told to show fresh data (cmd names what changed); runs onRefresh. */
    public void refresh(String cmd) {
        onRefresh();
    }

    /** The page that holds this page's menu layers; close() leaves it. */
    public LayerPage getLayerPage() {
        return new LayerPage(this);
    }

    // ---------------------------------------------------------------- page hooks

    /** The page shows item from now on (a pager page handed the stock the screen shows). */
    public void setStkItem(STKItem item) {
        this.stkItem = item;
        // pages that keep the item under a name of their own take it in setStockItem
        setStockItem(item);
        this.itemChanged = true;
    }

    /** The page shows fresh data; runs onRefresh. */
    public void refresh() {
        onRefresh();
    }


    /**
     * The page's content view; onCreateView returns it. By default the fragment's own view.
     * The web pages build theirs here.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    // ---------------------------------------------------------------- lifecycle
    // hooks under the names the diagram pages override (each runs at the step its name says)

    /** createContentView under the name the diagram pages use; by default the fragment's own view. */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** Runs when the page's activity is created, with the page's config. */
    public void openFunctionWindow(Bundle config) {
        // nothing to open by default; composite pages tell their frame which function they show
    }

    /** Runs when the page's activity is created (after openFunctionWindow). */
    public void onActivityCreatedSetup(Bundle savedInstanceState) {
        // nothing to set up by default
    }

    /** Runs after the page resumed (after onResumeFragment). */
    public void onResumeView() {
        onResumeSetup();
    }

    /** onResumeView under the name the odd-lot diagram uses. */
    public void onResumeSetup() {
        // nothing to set up by default (onResumeFragment marked the page shown)
    }

    /** Runs when the page pauses (after onPauseFragment). */
    public void onBackground() {
        onPauseCleanup();
    }

    /** onBackground under the name the odd-lot diagram uses. */
    public void onPauseCleanup() {
        // nothing to clean up by default
    }

    /** Runs when the page stops. */
    public void onStopSetup() {
        // nothing to do by default
    }

    /** Runs when the page's view is destroyed, after its push listener was dropped. */
    public void unregisterListeners() {
        // the base page's push listener was dropped by unregisterListener; nothing more by default
    }

    /** The page became visible to the user (true) or not, as its pager shows it. */
    public void onVisibilityChanged(boolean visible) {
        // nothing to do by default
    }

    /** The page's item changed to newItem (oldItem the one before). */
    public void onItemUpdated(STKItem newItem, STKItem oldItem) {
        // nothing to do by default; the diagram pages show the new item
    }

    /** The page's item was picked (onItemChanged under the name the fund pages use). */
    public void onItemSelected1(STKItem item) {
        onItemChanged(item);
    }

    /** The page's item changed (onItemSelected2 under the name the odd-lot diagram uses). */
    public void onItemChanged(STKItem item) {
        // onItemSelected2 flagged the change; nothing more by default
    }

    /** An answer or push event reached the page (after onTelegramEvent); pages that reload on it override this. */
    protected void onRequestResult(TelegramEvent event) {
        // onTelegramEvent kept the event; nothing more by default
    }

    /** The page drops its requests and shown data (after onRefresh's cancelUpdates). */
    public void onReleaseView() {
        // nothing to release by default (cancelUpdates dropped the queued updates)
    }

    /** The pager page that holds this one (its parent page), or this page when it stands alone. */
    public BaseFragment getPager() {
        return getOwnerFragment();
    }

    /** The fragment that hosts this page (its parent fragment, else its target), or this page. */
    public androidx.fragment.app.Fragment getParentFrame() {
        if (getParentFragment() != null) {
            return getParentFragment();
        }
        return getTargetFragment() != null ? getTargetFragment() : this;
    }

    /** Reads the page's arguments at creation: from the saved state, else from the config. */
    public void restoreArguments(Bundle savedState) {
        if (savedState != null && savedState.containsKey("Config") && this.config == null) {
            this.config = savedState.getBundle("Config");
        }
    }

    /**
     * Reads the page's state at creation: the saved state on recreation, null on a fresh start
     * (pages then read their arguments). Pages add their own fields.
     */
    public void restoreState(Bundle state) {
        restoreArguments(state);
    }

    /** Writes the page's state into the state saved with it; pages add their own fields. */
    public void saveState(Bundle state) {
        saveArguments(state);
    }

    /** Writes the page's arguments into the state saved with it. */
    public void saveArguments(Bundle savedState) {
        if (this.config != null && !savedState.containsKey("Config")) {
            savedState.putBundle("Config", this.config);
        }
    }

    /** How many times the page started (onStart); 1 during its first start. */
    protected int startCount = 0;
    /** The page is between its onResume and onPause. */
    protected boolean pageShown = false;

    /** Runs each time the page starts, with the state it was created with; reloads its data. */
    public void reloadOnStart(Bundle savedState) {
        this.startCount++;
    }

    /** reloadOnStart under the name the report pages use; restores a config kept in the state. */
    public void onStartFragment(Bundle savedInstanceState) {
        if (this.config == null && savedInstanceState != null) {
            this.config = savedInstanceState.getBundle("Config");
        }
    }

    /** Runs after the page resumed. */
    public void onResumeFragment() {
        this.pageShown = true;
        this.isPageVisible = true;
    }

    /** The page that holds this one (its parent page), or this page when it stands alone. */
    public BaseFragment getOwnerFragment() {
        return getParentFragment() instanceof BaseFragment ? (BaseFragment) getParentFragment() : this;
    }

    /** Hands a result to this page as onActivityResult does (a child page reports to its owner). */
    public void dispatchResult(int requestCode, int resultCode, android.content.Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /** Whether the user sees the page now: added, not hidden, and meant to be visible. */
    public boolean isShownToUser() {
        return isAdded() && !isHidden() && getUserVisibleHint();
    }

    /** The page's way back under the name the report page uses (popBack). */
    public PageController getFragmentHost() {
        return getController();
    }

    /** Runs when the page is destroyed (its onDestroy). */
    public void onDestroyFragment() {
        this.destroyed = true;
        this.pageShown = false;
        this.isAlive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestroyFragment();
    }

    /** Runs after the page paused. */
    public void onPauseFragment() {
        this.pageShown = false;
        this.isPageVisible = false;
    }

    /** Runs when the page's state is saved. */
    public void onSaveState(Bundle outState) {
        outState.putBoolean("Composite", this.composite);
    }

    /** The text of an icon string resource (a legend mark such as StringIds.Circle). */
    protected String getIconText(int resId) {
        return getString(resId);
    }

    /** The host activity's page functions (goBack, ...); the forum pages call it so. */
    public IFunction getMainActivity() {
        return this.host;
    }

    /** The activity the page runs in. */
    public Activity getContextActivity() {
        return this.activity;
    }

    /** getActionBar() under the name the web pages call it by. */
    protected ActionBar getCompatActionBar() {
        return getActionBar();
    }

    /** The page's way back: goBack leaves this page for the one before it. */
    public PageController getController() {
        return new PageController(this);
    }

    /** Goes back from a page: pops its back stack entry, or lets the host handle back. */
    public static final class PageController {
        private final BaseFragment page;

        PageController(BaseFragment page) {
            this.page = page;
        }

        public void goBack() {
            if (page.getFragmentManager() != null && page.getFragmentManager().getBackStackEntryCount() > 0) {
                page.getFragmentManager().popBackStack();
            } else if (page.host != null) {
                page.host.handleBack();
            }
        }

        /** goBack under the name the report pages use. */
        public void popBack() {
            goBack();
        }
    }

    /** Leaves a layered menu page as a whole: back to the page before it. */
    public static final class LayerPage {
        private final BaseFragment page;

        LayerPage(BaseFragment page) {
            this.page = page;
        }

        public void close() {
            if (page.getFragmentManager() != null && page.getFragmentManager().getBackStackEntryCount() > 0) {
                page.getFragmentManager().popBackStack();
            } else if (page.getActivity() != null) {
                page.getActivity().onBackPressed();
            }
        }
    }

    /** The activity's page functions (go back, open the main page) for this page. */
    protected FunctionHost getFunctionHost() {
        return new FunctionHost(this.activity, this.host, getFragmentManager());
    }

    /** Moves back through the pages of this fragment's manager. */
    public Navigator getNavigator() {
        return new Navigator(this);
    }

    /** Back navigation of a page: pops the page, or closes the activity's top page. */
    public static final class Navigator {
        private final BaseFragment page;

        Navigator(BaseFragment page) {
            this.page = page;
        }

        public void goBack() {
            new LayerPage(page).close();
        }

        public void back() {
            goBack();
        }

        public void popBack() {
            goBack();
        }
    }

    /** The item the page shows (also read back by getStkItem). */
    public void setStockItem(STKItem item) {
        this.stkItem = item;
    }

    // ---------------------------------------------------------------- stock detail frames

    /**
     * A frame hands the page what it is to show (the stock info overlay's extras) before it is
     * shown: the page reads its state from them (restoreArguments).
     */
    public void loadPage(Bundle extras) {
        restoreArguments(extras);
    }

    /** The page has read its item set (the classic detail sets it once it has its items). */
    protected boolean item_set = false;

    /** isDestroyView and composite under the names the stock detail sections read. */
    protected boolean viewDestroyed = false;
    protected boolean isComposite = false;

    /** The page does not refresh itself when it resumes (its frame refreshes it). */
    protected boolean skipResumeRefresh = false;

    /** Whether the page is a stock detail frame (its pages follow its item). */
    public boolean isStockDetailPage() {
        return false;
    }

    /** The page's item is loaded: nothing is pending for it any more. */
    protected void onStockLoaded() {
        this.itemChanged = false;
        this.waitingForData = false;
    }

    /**
     * A sub-brokerage quote server (its market name, e.g. "US") connected; pages showing an item
     * of that market ask for it again (waiting for data until it comes).
     */
    public void onServerConnected(String serverType) {
        this.waitingForData = true;
    }

    /** The page's stock info overlay is closed (pages with one override it); the keyboard is hidden. */
    protected void closeStockInfo() {
        if (activity != null && getView() != null) {
            com.drateto.function.util.FunctionUtil.hideKeyboard(activity, getView());
        }
    }

    /** The frame is about to show another item: the page drops what it shows (resetStock). */
    public void clearView() {
        resetStock();
    }

    /** clearView under the name the double stock detail frame uses. */
    public void clearContent() {
        clearView();
    }

    /** The page resets its flags before it reads its arguments (nothing changed, nothing awaited yet). */
    protected void initState() {
        this.itemChanged = false;
        this.waitingForData = false;
    }

    /** The page stack this page was opened on (the manager of the host's pages and their back stack). */
    protected FragmentManager getPageStack() {
        return getFragmentManager();
    }

    /** The fragment that holds this page as a part of it (a frame), null for a page of its own. */
    protected Fragment getHostFragment() {
        return getParentFragment();
    }

    /** The name of the frame this page is shown in ("FRAME" of its config), null outside a frame. */
    protected String getFrameKey() {
        return config == null ? null : config.getString("FRAME");
    }

    // ---------------------------------------------------------------- TV price pages

    /**
     * The page draws its item again (the one setStockItem / setStkItem handed it): the item is
     * selected anew and the page reloads (onDataLoaded). Package-private: the detail pages of this
     * package call it on their child pages.
     */
    void refreshView() {
        if (stkItem != null) {
            onItemSelected2(stkItem);
        }
        onDataLoaded();
    }

    /**
     * A push changed the shown item (current, merged; pushed, the pushed fields): onItemPushed, then
     * onPairSelected, the name the pages draw a push under. No reload: the page keeps what it loaded.
     */
    public void pushUpdate(STKItem current, STKItem pushed) {
        onItemPushed(current, pushed);
        onPairSelected(current, pushed);
    }

    /** pushUpdate under the names the TV price pages use. */
    public void onPushUpdate(STKItem current, STKItem pushed) {
        pushUpdate(current, pushed);
    }

    public void onPushData(STKItem current, STKItem pushed) {
        pushUpdate(current, pushed);
    }


    /** True once the page is destroyed: answers that arrive later are dropped. */
    protected boolean destroyed = false;

    /** True while the page is shown (resumed, not paused). */
    protected boolean isPageVisible = false;

    /** Opens the page named eventName with config (same as sendEvent). */
    protected void startFunction(String eventName, Bundle config) {
        sendEvent(eventName, config);
    }

    /** The key the page's function is known by: its event name, else its class name. */
    protected String getFragmentKey() {
        String event = config == null ? null : config.getString("FunctionEvent");
        return event != null ? event : getClass().getSimpleName();
    }

    /**
     * Whether the page's function is offered: the configuration's "DISABLED_FUNCTIONS" (comma
     * separated) does not name its key.
     */
    public boolean isFunctionEnabled() {
        return com.drateto.function.util.CustomGroupUtility.isEnabled(getFragmentKey());
    }

    /** Asks the cloud-managed custom groups again (the page then reloads its group). */
    protected void refreshCloudData() {
        com.drateto.function.util.CustomListDb.reload(activity);
        onDataLoaded();
    }

    /**
     * A server channel's state changed, as the watch list takes it (state 0 connected); told
     * from onServerStateChanged.
     */
    protected void notifyNetworkStatusChanged(lib.network.core.NetworkStatusEvent event) {
        this.lastServerState = event.state;
    }
}
