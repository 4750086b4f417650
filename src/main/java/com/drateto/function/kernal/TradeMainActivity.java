package com.drateto.function.kernal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.dralavia.R;
import com.drateto.function.BaseFragment;
import com.drateto.function.FinanceGroupAdapter;
import com.drateto.function.object.AppState;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.widget.ActionDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The main activity's kernel. It hosts every page in R.id.content_frame and opens pages by name:
 * a bundle whose "FunctionEvent" (with "FunctionType" and "Config") names the page is turned into
 * an EnumSet.EventType, and FinanceGroupAdapter creates and shows that page's fragment. The
 * kernel's own events (Menu, RestartProgram, GetServer, Phone, UsagePermissionDescription) are
 * handled here; "ActiveBack" is the page of the background-action settings, in the page table.
 * The app supplies its pages and hooks through the abstract methods.
 */
public abstract class TradeMainActivity extends BaseActivity implements IFunction, MainActivity, com.drateto.variable.object.trade.TradeMainHost {

    public static final String KEY_FUNCTION_EVENT = "FunctionEvent";
    public static final String KEY_FUNCTION_TYPE = "FunctionType";
    public static final String KEY_CONFIG = "Config";
    public static final String KEY_BACK = "Back";

    /** How long the launch view stays over the first page. */
    private static final long LAUNCH_VIEW_MILLIS = 1500;

    protected RelativeLayout rootLayout;
    protected FrameLayout contentFrame;
    protected LinearLayout headerView;
    protected LinearLayout footerView;
    protected LinearLayout itemBar;
    protected TextView titleView;
    protected View loadingView;
    protected FrameLayout sideMenuFrame;
    protected LinearLayout launchView;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private ActionDialog exitDialog;
    private boolean menuEnabled = true;
    private boolean loginRequired = false;
    private boolean active = false;
    private Activity attachedActivity;
    private final List<OnSecurityCheckListener> securityListeners = new ArrayList<>();
    private ItemActionListener itemActionListener;
    private Fragment resultTarget;
    /** True while startFunctionForResult opens its page (see attachResultTarget). */
    private boolean openingForResult;
    private int resultRequestCode;
    /** The bar each open page showed with when it came on top (see the back stack listener in onCreate). */
    private final java.util.Map<Fragment, View> pageBars = new java.util.HashMap<>();

    // ---------------------------------------------------------------- hooks of the app

    /** Sets or clears FLAG_SECURE on the window; runs at creation and on every resume. */
    protected abstract void updateSecureFlag();

    /** The page shown at start and for the "Menu" event: the app's main menu. */
    public abstract Fragment createDefaultFragment();

    /** The app's own page for a FunctionEvent name, or null to use the kernel's table. */
    public abstract Fragment createFragment(String page);

    /** Handles a menu code itself (links, actions); false lets the kernel open the code as a page. */
    public abstract boolean handleMenuAction(String action, String value, Bundle extra);

    /** The intent that starts the app again, for "RestartProgram". */
    public abstract Intent getHomeIntent();

    /** Passes a menu event that is neither an app action nor a page on to the app's dispatcher. */
    public abstract void sendEvent(String event, int requestCode, String data);

    /** Shows the usage-permission description page; true when it was shown. */
    public abstract boolean showUsagePermissionDescription();

    /** Fills the launch view shown while the app starts. */
    public abstract void buildLaunchView(LinearLayout view, String style);

    /** Told which action the user chose in a dialog the kernel showed. */
    public abstract void onDialogAction(ActionDialog dialog, String action);

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalConfig.functionProvider = this;
        ColorUtil.init(this);
        updateSecureFlag();
        // 螢幕恆亮 as the settings saved it ("screenOn"), applied as its row's switch does
        com.drateto.function.util.FunctionUtil.setScreenMode(this, new com.drateto.finance.sqlite.util.PreferenceStore(this).getBoolean("screenOn", false));
        installWebTemplates();
        setContentView(R.layout.kernel_main);
        com.drateto.variable.object.PushManager.getInstance().register(toString(), quoteWatch);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_root);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        headerView = (LinearLayout) findViewById(R.id.kernel_header);
        titleView = (TextView) findViewById(R.id.kernel_title);
        itemBar = (LinearLayout) findViewById(R.id.kernel_item_bar);
        footerView = (LinearLayout) findViewById(R.id.kernel_footer);
        loadingView = findViewById(R.id.kernel_loading);
        sideMenuFrame = (FrameLayout) findViewById(R.id.kernel_side_menu);
        launchView = (LinearLayout) findViewById(R.id.kernel_launch_view);
        refreshShortCuts();

        buildLaunchView(launchView, getString(R.string.kernel_launch_text));
        launchView.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchView.setVisibility(View.GONE);
            }
        }, LAUNCH_VIEW_MILLIS);

        // Back to the main menu (a page pops itself too): the menu shows without the page's bar.
        ((FragmentManager) getSupportFragmentManager()).addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && getSupportFragmentManager().findFragmentByTag(EnumSet.EventType.MENU.name()) != null) {
                    dropPageBar();
                }
                // A page back on top whose bar is still a closed page's (個股新聞 opened from the detail's
                // side menu sets none, its article sets its own) shows again the bar it showed with.
                Fragment page = getCurrentFragment();
                ActionBar bar = getSupportActionBar();
                if (page == null || bar == null) {
                    return;
                }
                View shown = bar.getCustomView();
                boolean stale = pageBars.entrySet().stream().anyMatch(e -> e.getKey().getFragmentManager() == null && e.getValue() == shown);
                pageBars.keySet().removeIf(closed -> closed.getFragmentManager() == null);
                if (stale && pageBars.containsKey(page)) {
                    bar.setCustomView(pageBars.get(page));
                }
                pageBars.put(page, bar.getCustomView());
            }
        });
        // After a re-creation the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            showMainMenu();
            takeNotification(getIntent(), false);
            openStartPage();
        }
    }

    /**
     * The web function pages (WebPageFragment2, StockInfoContentFragment of a non-stock item) read
     * their templates (<functionItem>.lst) from files/web, the classic news articles theirs
     * (news_content.htm, which the sign-in's setting files replace) from files; the app ships them
     * in assets/web and puts each one there when it is missing.
     */
    private void installWebTemplates() {
        File dir = getFileStreamPath("web");
        try {
            String[] names = getAssets().list("web");
            if (names == null || names.length == 0 || !(dir.isDirectory() || dir.mkdirs())) {
                return;
            }
            for (String name : names) {
                File file = new File(name.endsWith(".lst") ? dir : getFilesDir(), name);
                if (!file.exists()) {
                    try (InputStream in = getAssets().open("web/" + name)) {
                        java.nio.file.Files.copy(in, file.toPath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A push message brings the running app forward (FirebaseMessageReceiveService starts it single-top). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        takeNotification(intent, true);
    }

    /**
     * A push message in the intent's extras is kept where the login flow reads it, as the event
     * of the message's detail page (its type and serial). The login flow opens that page, before
     * the sign-in or, for a message that needs it ("LOGIN"), after; the running app opens it at
     * once when it needs no sign-in or is signed in.
     */
    private void takeNotification(Intent intent, boolean running) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey("MESSAGE_TYPE")) {
            return;
        }
        Bundle message = new Bundle(extras);
        message.putString("EventType", EnumSet.EventType.PERSONAL_MESSAGE_DETAIL.getEventName());
        message.putString("Act", extras.getString("TYPE"));
        message.putString("Sn", extras.getString("SN"));
        message.putBoolean("isLogin", extras.getBoolean("LOGIN"));
        AppState.store.putBundle(com.drateto.function.object.ArgumentKeys.BundleKeys.NOTIFICATION, message);
        if (running && (!extras.getBoolean("LOGIN") || isLoggedIn())) {
            openEventPage(message);
            return;
        }
        Bundle login = new Bundle();
        login.putString(KEY_FUNCTION_EVENT, EnumSet.EventType.GET_SERVER.getEventName());
        doFunctionEvent(login);
    }

    /**
     * Opens the start page the user chose (AppExecuteSettingFragment's code, a title of the main
     * menu or a page; for a title, the item its sub page chose, AppExecuteSettingFragment2) once
     * the menu shows.
     */
    private void openStartPage() {
        com.drateto.finance.sqlite.util.PreferenceStore prefs = new com.drateto.finance.sqlite.util.PreferenceStore(this);
        prefs.open();
        final String code = prefs.getString("APP_EXCUTE_CODE_" + GlobalConfig.productId + "_" + GlobalConfig.userId, "");
        final String item = prefs.getString("APP_EXCUTE_SUB_CODE_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress, "");
        if (TextUtils.isEmpty(code)) {
            return;
        }
        openTitle(code, item);
    }

    /** Once the menu shows: its title code, and the title's item when one is given; a code that is no title opens as a menu code. */
    private void openTitle(final String code, final String item) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Fragment menu = getSupportFragmentManager().findFragmentByTag(EnumSet.EventType.MENU.name());
                int title = java.util.Arrays.asList(com.drateto.variable.utility.PropertyLoader.loadConfig(TradeMainActivity.this)
                        .getProperty("MENU_Code", "").split(",")).indexOf(code);
                if (title < 0 || !(menu instanceof com.drateto.function.Menu)) {
                    openMenu(code, com.drateto.function.Menu.REQUEST_MENU, code);
                    return;
                }
                ((com.drateto.function.Menu) menu).selectTitle(title);
                if (!TextUtils.isEmpty(item)) {
                    ((com.drateto.function.Menu) menu).openItem(item);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        GlobalConfig.functionProvider = this;
        GlobalConfig.isPaused = false;
        updateSecureFlag();
        runSecurityChecks();
    }

    @Override
    protected void onPause() {
        active = false;
        GlobalConfig.isPaused = true;
        super.onPause();
    }

    /** "S" failures in a row outside the login page, which counts its own while it shows. */
    private int quoteFailures;

    /**
     * The quote server for the session, as the login page watches it: the 13th failure in a row
     * shows CAN_NOT_CONNECT (M0 the host), whose button exits, and the app stops trying; a
     * connection starts the count again.
     */
    private final app.core.network.FunctionEventCallback quoteWatch = event -> {
        com.drateto.variable.object.PushManager push = com.drateto.variable.object.PushManager.getInstance();
        if (!"S".equals(event.type) || push.blocked || getCurrentFragment() instanceof com.drateto.function.clipboard.LoginManager) {
            return;
        }
        if (event.status == 0) {
            quoteFailures = 0;
        } else if (++quoteFailures > 12) {
            push.blocked = true;
            String message = com.drateto.variable.utility.PropertyLoader.loadTextProperties(this).getProperty("CAN_NOT_CONNECT")
                    .replaceAll("M0", push.getHostAddress(push.getHost("S").address));
            com.drateto.widget.dialog.DialogHelper.showOneButtonDialog(this, message, (dialog, which) -> {
                finish();
                System.exit(0);
            }, false).show();
        }
    };

    @Override
    protected void onDestroy() {
        com.drateto.variable.object.PushManager.getInstance().unregister(toString());
        releaseResources();
        if (GlobalConfig.functionProvider == this) {
            GlobalConfig.functionProvider = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!pageTookKey(keyCode, event)) {
                handleBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A page's own request to leave (its onKeyDown took the back key, asked, and then calls this):
     * it leaves at once; the back key itself reaches the page first through onKeyDown.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /** The page gets a key first; its onKeyDown (BaseFragment, or a trade page's FunctionEventListener) returns true when it took it. */
    private boolean pageTookKey(int keyCode, KeyEvent event) {
        Fragment current = getCurrentFragment();
        return current instanceof BaseFragment && ((BaseFragment) current).onKeyDown(keyCode, event)
                || current instanceof com.drateto.variable.object.trade.FunctionEventListener
                && ((com.drateto.variable.object.trade.FunctionEventListener) current).onKeyDown(keyCode, event);
    }

    // ---------------------------------------------------------------- dispatch

    /**
     * Opens the page the bundle names. Returns quietly when the bundle names no page, and shows a
     * message when the page is not part of this build.
     */
    @Override
    public void doFunctionEvent(Bundle bundle) {
        dispatch(bundle, R.id.content_frame);
    }

    /** The order frames' events (NewOrderFrame). */
    private static final java.util.Set<EnumSet.EventType> ORDER_EVENTS = java.util.EnumSet.of(
            EnumSet.EventType.SO_ORDER, EnumSet.EventType.ODDLOT_ORDER, EnumSet.EventType.FO_ORDER_FUTURE,
            EnumSet.EventType.FO_ORDER_OPTION, EnumSet.EventType.GO_ORDER, EnumSet.EventType.EO_ORDER_FUTURE,
            EnumSet.EventType.EO_ORDER_OPTION, EnumSet.EventType.EO_ORDER);
    private static final java.util.Set<EnumSet.EventType> TRADE_SESSION_EVENTS = java.util.EnumSet.of(
            EnumSet.EventType.ACCOUNTS_V2, EnumSet.EventType.AUTO_LOGOUT, EnumSet.EventType.WATCH_TRADE_ACCOUNT);

    private void dispatch(final Bundle bundle, final int containerId) {
        if (bundle == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatch(bundle, containerId);
                }
            });
            return;
        }
        String event = bundle.getString(KEY_FUNCTION_EVENT);
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // The page gets its own copy of the caller's config.
        Bundle config = bundle.getBundle(KEY_CONFIG) != null ? new Bundle(bundle.getBundle(KEY_CONFIG)) : new Bundle();
        config.putString(KEY_FUNCTION_TYPE, bundle.getString(KEY_FUNCTION_TYPE, "EventManager"));
        if (bundle.containsKey(KEY_BACK) && !config.containsKey(KEY_BACK)) {
            config.putBoolean(KEY_BACK, bundle.getBoolean(KEY_BACK));
        }
        if (handleKernelEvent(event, config)) {
            return;
        }
        hideSideMenu();
        // The app may supply its own fragment for the name.
        EnumSet.EventType type = parseEventType(event);
        if ((ORDER_EVENTS.contains(type) || TRADE_SESSION_EVENTS.contains(type))
                && !com.drateto.variable.object.trade.TradeManager.loginState.isLoggedIn()) {
            // an order frame (and the one-list account page, the settings' trade-session rows) works on
            // the signed-in account: signed out, the user is led through sign-in first, as the quote
            // pages' order buttons do (the account page's editor has no account to save back)
            com.drateto.function.util.FunctionUtil.login(this);
            return;
        }
        if (ORDER_EVENTS.contains(type) && !com.drateto.securities.accounts.AccountHelper.hasAccountOfType(
                type == EnumSet.EventType.GO_ORDER ? com.drateto.securities.accounts.AccountHelper.overseasStockTab
                : type.name().startsWith("EO_") ? com.drateto.securities.accounts.AccountHelper.overseasFuturesTab
                : type.name().startsWith("FO_") ? "期權" : "證券")) {
            // an order frame of an account kind the user lacks: 帳戶總覽's check (AccountsFragment2's AccountClickListener)
            com.drateto.widget.dialog.DialogUtility.showSimpleAlertDialog(this, com.drateto.securities.object.ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
            return;
        }
        Fragment own = createFragment(event);
        if (own != null) {
            FinanceGroupAdapter.openFragment(this, getSupportFragmentManager(), type, own, config, null, 0, containerId);
            postDataLoaded();
            return;
        }
        if (type == null || !FinanceGroupAdapter.openEvent(this, getSupportFragmentManager(), type, config, containerId)) {
            toast(getString(R.string.kernel_page_unavailable) + " " + event);
        } else {
            postDataLoaded();
        }
    }

    /**
     * Once the page just opened is shown, it is told that its data may load (PageCallback
     * onDataLoaded: the quote pages query their items there).
     */
    private void postDataLoaded() {
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    getSupportFragmentManager().executePendingTransactions();
                    loadData();
                }
            }
        });
    }

    /**
     * The events the kernel answers itself. Returns false for every page event.
     */
    protected boolean handleKernelEvent(String event, Bundle config) {
        EnumSet.EventType type = parseEventType(event);
        if (type == null) {
            return false;
        }
        switch (type) {
            case MENU:
                showMainMenu();
                return true;
            case RESTART_PROGRAM:
                restartProgram();
                return true;
            case GET_SERVER: {
                // Asks for the server list again through the login flow, as the root page.
                Bundle login = new Bundle(config);
                login.putBoolean(KEY_BACK, false);
                login.putString("Action", "GetServer");
                if (!FinanceGroupAdapter.openEvent(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, login, R.id.content_frame)) {
                    toast(getString(R.string.kernel_page_unavailable) + " " + event);
                }
                return true;
            }
            case PHONE:
                callServicePhone(config);
                return true;
            case USAGE_PERMISSION_DESCRIPTION:
                return showUsagePermissionDescription();
            default:
                return false;
        }
    }

    /** Shows the app's main menu as the only page. */
    public void showMainMenu() {
        // With the menu as root, back works normally again.
        AppState.backAllowed = true;
        Bundle args = new Bundle();
        args.putBoolean(KEY_BACK, false);
        hideSideMenu();
        dropPageBar();
        FinanceGroupAdapter.openFragment(this, getSupportFragmentManager(), EnumSet.EventType.MENU, createDefaultFragment(), args, null, 0, R.id.content_frame);
    }

    /** The main menu has no bar of its own: the bar of the page it replaces goes. */
    private void dropPageBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setCustomView(null);
        }
    }

    /**
     * Opens a menu code: the app handles it first; otherwise a code that names a page (or that the
     * app makes a fragment for) opens it, and anything else goes to the app's event dispatcher.
     */
    public void openMenu(String code, int requestCode, String value) {
        if ("MENU_PASSWORD".equals(code) && !com.drateto.variable.object.trade.TradeManager.loginState.isLoggedIn()) {
            // a trade item leads a signed-out user through the sign-in first (FunctionUtil.login, as the trade pages do)
            com.drateto.function.util.FunctionUtil.login(this);
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("MenuCode", code);
        extra.putString("Value", value);
        extra.putString("FunctionName", value);
        if (handleMenuAction(code, value, extra)) {
            return;
        }
        if (parseEventType(code) != null || createFragment(code) != null) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_FUNCTION_TYPE, "EventManager");
            bundle.putString(KEY_FUNCTION_EVENT, code);
            bundle.putBundle(KEY_CONFIG, extra);
            doFunctionEvent(bundle);
            return;
        }
        sendEvent(code, requestCode, value);
    }

    private void restartProgram() {
        Intent intent = getHomeIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void callServicePhone(Bundle config) {
        String number = config.getString("PhoneNumber");
        if (TextUtils.isEmpty(number)) {
            // the broker's service phone, which the settings' 客服電話 row shows and dials
            number = com.drateto.variable.utility.PropertyLoader.loadConfig(this).getProperty("SERVICE_TEL", "");
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            toast(number);
        }
    }

    @Override
    public EnumSet.EventType parseEventType(String data) {
        return EnumSet.EventType.fromEventName(data);
    }

    @Override
    public void dispatchEvent(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    @Override
    public void dispatchEvent(Bundle bundle, FragmentManager fm, int containerResId) {
        commitFragment(bundle, fm, containerResId);
    }

    @Override
    public void sendEvent(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    @Override
    public void openFunction(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    @Override
    public void openFunction(Bundle bundle, int requestCode, Fragment target) {
        startFunctionForResult(bundle, requestCode, target);
    }

    /**
     * Opens the page and remembers the target: setResultData later hands the page's result to the
     * target's onActivityResult with this request code.
     */
    @Override
    public void startFunctionForResult(Bundle bundle, int requestCode, Fragment target) {
        resultTarget = target;
        resultRequestCode = requestCode;
        openingForResult = true;
        try {
            doFunctionEvent(bundle);
        } finally {
            openingForResult = false;
        }
    }

    @Override
    public void dispatchFunctionEvent(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    @Override
    public void runEvent(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    @Override
    public void startFunction(Bundle bundle) {
        doFunctionEvent(bundle);
    }

    @Override
    public void openFunctionForResult(Bundle bundle, int requestCode, Fragment target) {
        startFunctionForResult(bundle, requestCode, target);
    }

    @Override
    public void doFunctionEventForResult(Bundle bundle, int requestCode, Fragment target) {
        startFunctionForResult(bundle, requestCode, target);
    }

    @Override
    public void refresh() {
        refreshPage();
    }

    @Override
    public void goBack() {
        handleBack();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Pages hand their function bundles in here; a bundle without a FunctionEvent carries no page.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_FUNCTION_EVENT)) {
            doFunctionEvent(savedInstanceState);
        }
    }

    @Override
    public void commitFragment(Bundle bundle, FragmentManager fm, int containerResId) {
        if (bundle == null) {
            return;
        }
        String event = bundle.getString(KEY_FUNCTION_EVENT);
        Bundle config = bundle.getBundle(KEY_CONFIG);
        if (config == null) {
            config = new Bundle();
        }
        if (fm == null || containerResId == 0 || containerResId == R.id.content_frame) {
            doFunctionEvent(bundle);
            return;
        }
        // An empty area of a hub (the TV main menu) takes a frame that holds the page its config names.
        Fragment own = parseEventType(event) == EnumSet.EventType.EMPTY_FRAM ? new EmptyFrame() : createFragment(event);
        EnumSet.EventType type = parseEventType(event);
        Fragment page = own != null ? own : FinanceGroupAdapter.createPage(this, type, config);
        if (page == null) {
            toast(getString(R.string.kernel_page_unavailable) + " " + event);
            return;
        }
        // A page in a hub's own area reports to the hub (its target fragment).
        for (Fragment hub : ((FragmentManager) getSupportFragmentManager()).getFragments()) {
            if (hub.isAdded() && hub.getChildFragmentManager() == fm) {
                page.setTargetFragment(hub, 0);
            }
        }
        FinanceGroupAdapter.openFragment(this, fm, type, page, config, null, 0, containerResId);
    }

    @Override
    public void replaceFragment(Bundle arguments, FragmentManager fm, int transitionIn, int transitionOut, Fragment f) {
        FragmentManager manager = fm != null ? fm : getSupportFragmentManager();
        f.setArguments(arguments);
        String tag = f.getClass().getName();
        FragmentTransaction transaction = manager.beginTransaction();
        if (transitionIn != 0 || transitionOut != 0) {
            transaction.setCustomAnimations(transitionIn, transitionOut);
        }
        transaction.replace(R.id.content_frame, f, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /** Its callers hand a FunctionEvent bundle, a request code and the page that takes the result. */
    @Override
    public void addFragment(Bundle bundle, int containerResId, Fragment f) {
        startFunctionForResult(bundle, containerResId, f);
    }

    /**
     * The callers' item search: url is the code they have (searched at once), type their kind of
     * search. The item the user picks goes to fragment through onItemPicked.
     */
    @Override
    public void addPage(ItemActionListener fragment, String url, int type) {
        itemActionListener = fragment;
        final com.drateto.function.SearchPopup search = new com.drateto.function.SearchPopup(this, null);
        search.setListener(new ItemActionListener() {
            @Override
            public void onItemSelected(STKItem item, int position) {
                search.dismiss();
                onItemPicked(item, position);
            }
        });
        search.showOver(this);
        if (!TextUtils.isEmpty(url)) {
            search.search(url, com.drateto.variable.utility.PropertyLoader.loadMessages(this));
        }
    }

    /** Hands the item picked on a page opened by addPage to the listener that asked for it. */
    public void onItemPicked(STKItem item, int position) {
        ItemActionListener listener = itemActionListener;
        itemActionListener = null;
        if (listener != null) {
            // a listener that takes the pick with its market and type (ItemSelection) handles it there
            com.drateto.variable.object.ItemSelection selection =
                    new com.drateto.variable.object.ItemSelection(com.drateto.variable.object.ItemSelection.TAP, position, false);
            selection.marketType = item.marketType;
            selection.stockType = item.stockType;
            if (!listener.onItemSelected(item, selection, position)) {
                listener.onItemSelected(item, position);
            }
        }
    }

    /** The fragment that receives the result of the page opened next, under requestCode. */
    public void setResultTarget(Fragment target, int requestCode) {
        resultTarget = target;
        resultRequestCode = requestCode;
    }

    @Override
    public void setResultData(int resultCode, Bundle data) {
        Fragment target = resultTarget;
        resultTarget = null;
        if (target != null) {
            Intent intent = new Intent();
            if (data != null) {
                intent.putExtras(data);
            }
            target.onActivityResult(resultRequestCode, resultCode, intent);
        }
    }

    /**
     * A result handed to the main activity (a composite page reports its window mode, requests 1,
     * 100, 101 and 111): the page shown now receives it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getCurrentFragment();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---------------------------------------------------------------- pages

    @Override
    public Fragment getMainFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public Fragment findFragment(String name) {
        return getSupportFragmentManager().findFragmentByTag(name);
    }

    @Override
    public View getContainerView() {
        return contentFrame;
    }

    @Override
    public void closePage() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            showMainMenu();
        }
    }

    /**
     * Back closes the side menu, then the top page; on the main menu, or on a page that back may
     * not leave (AppState.backAllowed false), it asks whether to leave the app.
     */
    @Override
    public void handleBack() {
        if (sideMenuFrame != null && sideMenuFrame.getVisibility() == View.VISIBLE) {
            hideSideMenu();
            return;
        }
        if (!AppState.backAllowed) {
            // The page on top (the login manager as root) may not be left by back.
            askExit();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // the progress a page showed leaves with it (AddCustomList's finishActivity after its save)
            dismissProgressDialog();
            setBottomMenuVisible(false);
            setHeaderHidden(true);
            fm.popBackStack();
            return;
        }
        if (getCurrentFragment() != null && fm.findFragmentByTag(EnumSet.EventType.MENU.name()) == null) {
            // A root page other than the menu goes back to the menu.
            showMainMenu();
            return;
        }
        askExit();
    }

    private void askExit() {
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        exitDialog = new ActionDialog(this, getString(R.string.kernel_exit_title),
                new String[]{getString(R.string.kernel_exit_confirm), getString(R.string.kernel_exit_cancel)},
                new String[]{ActionDialog.ACTION_EXIT, ActionDialog.ACTION_CANCEL},
                new ActionDialog.OnActionListener() {
                    @Override
                    public void onAction(ActionDialog dialog, String action) {
                        onDialogAction(dialog, action);
                        dialog.dismiss();
                        if (ActionDialog.ACTION_EXIT.equals(action)) {
                            finish();
                        }
                    }
                });
        exitDialog.show();
    }

    @Override
    public void onPageStart() {
        hideLoading();
        launchView.setVisibility(View.GONE);
    }

    @Override
    public void onPageResume() {
        active = true;
        updateSecureFlag();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void reloadPage() {
        // A page's view went away: the page now on top takes over the header.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                updateUi();
            }
        });
    }

    /** A page's onRefresh is running: a refresh it asks for itself (e.g. from onDataLoaded) is not nested. */
    private boolean refreshingPage;

    @Override
    public void refreshPage() {
        if (refreshingPage) {
            return;
        }
        Fragment current = getCurrentFragment();
        if (current instanceof PageCallback) {
            refreshingPage = true;
            try {
                ((PageCallback) current).onRefresh();
            } finally {
                refreshingPage = false;
            }
        }
    }

    @Override
    public void loadData() {
        Fragment current = getCurrentFragment();
        if (current instanceof PageCallback) {
            ((PageCallback) current).onDataLoaded();
        }
    }

    @Override
    public void updateUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.requestLayout();
                rootLayout.invalidate();
            }
        });
    }

    // ---------------------------------------------------------------- header, footer, menu

    @Override
    public void setHeaderHidden(final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                headerView.setVisibility(b ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void setQuotePadHidden(boolean b) {
        // the quote bar of the trade pages is the footer
        setFooterHidden(b);
    }

    @Override
    public void setFooterHidden(final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerView.setVisibility(b ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void setBottomMenuVisible(boolean visible) {
        setFooterHidden(!visible);
    }

    /**
     * The bottom menu is the shortcut toolbar that ShortCutEditFragment edits: the stored list
     * (SHORT_CUT_LIST_2) or else the config's SHORT_CUT_TOOLBAR, a blank slot ("Empty") showing no cell.
     */
    @Override
    public void refreshShortCuts() {
        com.drateto.finance.sqlite.util.PreferenceStore prefs = new com.drateto.finance.sqlite.util.PreferenceStore(this);
        prefs.open();
        ArrayList<com.drateto.widget.CellToolBar.CellItem> cells = new ArrayList<>();
        for (String key : prefs.getString("SHORT_CUT_LIST_2", com.drateto.variable.utility.PropertyLoader.loadConfig(this).getProperty("SHORT_CUT_TOOLBAR", "")).split(",")) {
            if (!"Empty".equals(key)) {
                com.drateto.widget.CellToolBar.CellItem cell = new com.drateto.widget.CellToolBar.CellItem();
                cell.key = key;
                cell.icon = getDrawable(com.drateto.function.util.FunctionUtil.getDrawableId(key));
                cell.label = com.drateto.function.util.FunctionUtil.getLabel(this, key);
                cells.add(cell);
            }
        }
        com.drateto.widget.CellToolBar bar = new com.drateto.widget.CellToolBar(this);
        bar.setBackgroundColor(ColorUtil.resolve(com.drateto.skin.theme.color.ThemeColors.menuBackground));
        bar.setCellList(cells);
        bar.setOnCellClickListener((view, position, cell) -> openShortCut(cell.key));
        bar.rebuild();
        footerView.removeAllViews();
        footerView.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** A shortcut opens the main menu: on its title (MENU_Ix), on its watch group's list (GID_<gid>, an item of 自選), or as it is (More). */
    private void openShortCut(String key) {
        showMainMenu();
        // the pages closing now may clear the kernel's posts (a page's release)
        getSupportFragmentManager().executePendingTransactions();
        if (key.startsWith("GID_")) {
            openTitle("MENU_I3", key.substring(4));
        } else if (!"More".equals(key)) {
            openTitle(key, "");
        }
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public View getFooterView() {
        return footerView;
    }

    @Override
    public View getToolbar() {
        return headerView;
    }

    @Override
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public LinearLayout getTabLayout() {
        return footerView;
    }

    @Override
    public void setTabView(int index, View v) {
        if (index < footerView.getChildCount()) {
            footerView.removeViewAt(index);
            footerView.addView(v, index);
        } else {
            footerView.addView(v);
        }
    }

    @Override
    public void setTitleText(String title) {
        setTitle(title);
        titleView.setText(title);
        if (!TextUtils.isEmpty(title)) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addItemView(final LinearLayout view, String namaStok) {
        view.setTag(namaStok);
        // The login page's layout gets the app's launch look (buildLaunchView): its status line
        // (view id 1100, which the login page updates while it works) shows namaStok.
        if (view.findViewById(1100) == null) {
            buildLaunchView(view, namaStok);
        }
        // The login page also returns this view as its own content: the bar takes it only when
        // the page never placed it (a view has one parent; the page's view, dropped when the flow
        // goes on, is no item of the bar).
        final boolean[] placed = new boolean[1];
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                placed[0] = true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        itemBar.post(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() == null && !placed[0]) {
                    itemBar.addView(view);
                    itemBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void clearItems() {
        itemBar.removeAllViews();
        itemBar.setVisibility(View.GONE);
    }

    @Override
    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        if (!enabled) {
            hideSideMenu();
        }
    }

    /** Opens the side menu (the app's main menu beside the page), when the menu is enabled. */
    @Override
    public void openMenu() {
        if (!menuEnabled || sideMenuFrame.getVisibility() == View.VISIBLE) {
            return;
        }
        if (getSupportFragmentManager().findFragmentById(R.id.kernel_side_menu) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.kernel_side_menu, createDefaultFragment(), "SideMenu");
            transaction.commitAllowingStateLoss();
        }
        sideMenuFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void toggleMenu() {
        if (sideMenuFrame.getVisibility() == View.VISIBLE) {
            hideSideMenu();
        } else {
            openMenu();
        }
    }

    private void hideSideMenu() {
        if (sideMenuFrame != null) {
            sideMenuFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBottomMenuEnabled(boolean enabled) {
        setFooterHidden(!enabled);
    }

    @Override
    public void setBottomMenuEnable(boolean enabled) {
        setFooterHidden(!enabled);
    }

    @Override
    public void hideBottomMenu() {
        setFooterHidden(true);
    }

    @Override
    public void setTitleBarVisible(boolean visible) {
        setHeaderHidden(!visible);
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        setHeaderHidden(!visible);
    }

    @Override
    public void setActionBarVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.ActionBar bar = getActionBar();
                if (bar != null) {
                    if (visible) {
                        bar.show();
                    } else {
                        bar.hide();
                    }
                }
            }
        });
    }

    @Override
    public void setShowActionBar(boolean visible) {
        setActionBarVisible(visible);
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        setHeaderHidden(!visible);
    }

    @Override
    public void setMenuVisible(boolean visible) {
        // a page that lets the menu show (OverSeaSubMenuFragment, as it opens) leaves it for the user to open
        if (visible) {
            setMenuEnabled(true);
        } else {
            hideSideMenu();
        }
    }

    @Override
    public void showMenu() {
        openMenu();
    }

    @Override
    public void setSlidingEnabled(boolean enabled) {
        setMenuEnabled(enabled);
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        setMenuEnabled(enabled);
    }

    @Override
    public void setFullScreen(final boolean fullScreen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fullScreen) {
                    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                headerView.setVisibility(fullScreen ? View.GONE : headerView.getVisibility());
                footerView.setVisibility(fullScreen ? View.GONE : footerView.getVisibility());
            }
        });
    }

    @Override
    public void exitFullScreen() {
        setFullScreen(false);
    }

    // ---------------------------------------------------------------- progress and messages

    @Override
    public void setLoading(final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void prepareTransition() {
        setLoading(true);
    }

    @Override
    public void finishTransition() {
        setLoading(false);
    }

    @Override
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(TradeMainActivity.this);
                    progressDialog.setMessage(getString(R.string.kernel_loading));
                    progressDialog.setCancelable(false);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void hideProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public boolean isProgressShowing() {
        return isProgressDialogShowing() || loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isBusy() {
        return isProgressShowing();
    }

    @Override
    public void stopProgress() {
        dismissProgressDialog();
        hideLoading();
    }


    @Override
    public void setMenuMode(boolean menuMode) {
        setMenuEnabled(menuMode);
    }

    @Override
    public void clearToolbar() {
        clearItems();
    }

    @Override
    public void hideBottomTabBar() {
        setFooterHidden(true);
    }

    @Override
    public void setBottomTabBarEnabled(boolean enabled) {
        setFooterHidden(!enabled);
    }

    @Override
    public void setCustomActionBarEnabled(boolean enabled) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(enabled);
            bar.setDisplayShowTitle(!enabled);
        }
    }

    @Override
    public void prepareLayout() {
        clearItems();
        setHeaderHidden(false);
    }

    @Override
    public void resetActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.reset();
        }
    }

    @Override
    public void resetTitleBar() {
        setTitleText("");
    }

    @Override
    public void notifyEvent(int event, Bundle data) {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onFunctionEvent(event, data);
        }
    }

    @Override
    public void sendResult(int resultCode, Bundle data) {
        setResultData(resultCode, data);
    }

    @Override
    public void showMessage(Activity activity, String message) {
        showErrorMessage(activity, message);
    }

    @Override
    public void popPage() {
        handleBack();
    }

    /**
     * Gives the page that startFunctionForResult is opening its target and request code, so the
     * page can answer through its target fragment as well as through setResultData.
     */
    public void attachResultTarget(Fragment page) {
        if (openingForResult && resultTarget != null && page != resultTarget) {
            page.setTargetFragment(resultTarget, resultRequestCode);
        }
    }

    @Override
    public void showErrorMessage(Activity activity, final String message) {
        final Activity host = activity != null ? activity : this;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!host.isFinishing()) {
                    new android.app.AlertDialog.Builder(host)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        });
    }

    @Override
    public void showMessage(String msg) {
        toast(msg);
    }

    /** Shows a short message from the kernel itself (the app may silence showMessage). */
    protected void toast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TradeMainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A request whose type names a page opens it with data as its config; otherwise a message is
     * shown. Returns false when there is nothing to do.
     */
    @Override
    public boolean handleRequest(String message, String type, Bundle data) {
        EnumSet.EventType eventType = parseEventType(type);
        if (eventType != null) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_FUNCTION_TYPE, "EventManager");
            bundle.putString(KEY_FUNCTION_EVENT, eventType.getEventName());
            bundle.putBundle(KEY_CONFIG, data != null ? data : new Bundle());
            doFunctionEvent(bundle);
            return true;
        }
        if (!TextUtils.isEmpty(message)) {
            toast(message);
            return true;
        }
        return false;
    }

    /**
     * Whether typed input passes a configuration rule pair: pattern is the KEY_IN_RULEn (a "Y"/"N"
     * switch or a pattern every typed character must match), errorMessage the INPUT_RULEn (the
     * pattern of the whole input), as matchesInputRule; the caller marks a refused input itself.
     */
    @Override
    public boolean validateInput(String input, String pattern, String errorMessage) {
        return matchesInputRule(input, pattern, errorMessage);
    }

    // ---------------------------------------------------------------- state

    @Override
    public boolean isLoggedIn() {
        return GlobalConfig.isLogined || GlobalConfig.isLogIn;
    }

    @Override
    public void setLoginRequired(boolean value) {
        loginRequired = value;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    @Override
    public void attachActivity(Activity parent) {
        attachedActivity = parent;
    }

    @Override
    public void startActivityByName(Activity activity, String className) {
        Activity from = activity != null ? activity : (attachedActivity != null ? attachedActivity : this);
        Intent intent = new Intent();
        intent.setClassName(from, className);
        from.startActivity(intent);
    }

    @Override
    public void releaseResources() {
        uiHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        resultTarget = null;
        itemActionListener = null;
    }

    // ---------------------------------------------------------------- security checks

    @Override
    public boolean registerSecurityListener(OnSecurityCheckListener listener) {
        if (listener == null || securityListeners.contains(listener)) {
            return false;
        }
        securityListeners.add(listener);
        if (active) {
            // A flow started in the running activity gets its check now rather than at the next resume.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    runSecurityChecks();
                }
            });
        }
        return true;
    }

    @Override
    public boolean unregisterSecurityListener(OnSecurityCheckListener listener) {
        return securityListeners.remove(listener);
    }

    /** Tells each listener whether the device is rooted and whether USB debugging is on. */
    private void runSecurityChecks() {
        if (securityListeners.isEmpty()) {
            return;
        }
        boolean rooted = isRooted();
        boolean usbDebug = Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
        for (OnSecurityCheckListener listener : new ArrayList<>(securityListeners)) {
            if (rooted) {
                listener.onSecurityRisk(OnSecurityCheckListener.Type.rootCheck);
            } else {
                listener.onSecurityClear(OnSecurityCheckListener.Type.rootCheck);
            }
            if (usbDebug) {
                listener.onSecurityRisk(OnSecurityCheckListener.Type.usbDebugCheck);
            } else {
                listener.onSecurityClear(OnSecurityCheckListener.Type.usbDebugCheck);
            }
        }
    }

    private static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
