/*
 * Shows either a per-account list of agreements the user must accept or a fixed precautions page,
 * in a WebView with a back button and an agree button. Flags read in onCreate decide the mode.
 * onCreateView builds the action bar and layout, then calls bindContent, which loads the page text
 * and wires both buttons. In agreement mode, accepting marks the agreement in preferences and
 * sends a request. It then either rebinds to show the next pending agreement or leaves the page.
 * The back button and the hardware back key both shut the whole app down through exitApp.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drateto.function.object.AppState;
import com.drateto.function.service.ServiceManager;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.trade.info.TradeSession;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import com.drateto.network.http.HttpCallback;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import core.base.network.NetworkClient;
import core.base.network.RequestTask;
import com.drateto.skin.theme.color.ThemeColors;

public class AgreementFragment extends BaseFragment {
    protected View actionBarView;
    private View contentView;
    private String title;
    /**
     * Set from the "Declaration" config flag. When true, the page works through the agreement map
     * table; otherwise it shows precautions.txt, and agreeing sends a mobile-authorize event.
     */
    private boolean isDeclaration;
    private boolean directToMainMenu;
    /**
     * Fields of the agreement being shown, taken from one map-table line: [0] title, [1] file
     * suffix (also part of the acceptance key), [2] URL template. Null until resolveAgreementFile
     * finds a pending entry.
     */
    private String[] agreementItems;
    /**
     * True when more than one agreement was pending at the last scan, so accepting the current one
     * rebinds the view instead of leaving the page.
     */
    private boolean hasMultiplePending;

    /**
     * Turns an empty trade account id into null; the only caller just checks it for emptiness.
     */
    private String getAccountId() {
        if (!TextUtils.isEmpty(TradeSession.getAccountId())) {
            return TradeSession.getAccountId();
        }
        return null;
    }

    /**
     * Does nothing unless an agreement was resolved. It marks the agreement accepted, sends the
     * filled-in URL, then shows the next pending agreement or navigates away.
     */
    private void submitAgreement() {
        if (agreementItems != null) {
            String account = GlobalConfig.account;
            String accountId = TradeSession.getUserId();
            // Same key format as resolveAgreementFile builds. For example, account "A", user "U"
            // and suffix "t.txt" give "agree_A_U_t.txt".
            final String key = "agree_" + account + "_" + accountId + "_" + agreementItems[1];
            // Acceptance is stored locally before the request is sent. A failed request clears
            // the mark, so the agreement is shown again later.
            PreferenceStore.putString(activity, key, "1");
            String url = agreementItems[2];
            // Placeholders are replaced as plain text; {ORG} is always the constant GPHONE and
            // {HID} is the device hardware id.
            url = url.replace("{SERVER}", FlowManager.getInstance().getServerAddress())
                    .replace("{PID}", account)
                    .replace("{ID}", accountId)
                    .replace("{ORG}", "GPHONE")
                    .replace("{HID}", DeviceInfo.hardwareId);
            HttpRequest req = new HttpRequest();
            req.url = url;
            req.token = GlobalConfig.getSessionToken();
            req.callback = new HttpCallback() {
                @Override
                public void onError(int respCode, String message) {
                    PreferenceStore.putString(activity, key, "0");
                }

                @Override
                public void onResponse(final HttpResult result) {
                }
            };
            // The request runs asynchronously and the navigation below does not wait for it, so it
            // happens even if the request later fails.
            NetworkClient.send(new RequestTask(req));
            // Another agreement is still pending: show it next
            if (hasMultiplePending) {
                hasMultiplePending = false;
                // Clearing agreementItems lets resolveAgreementFile pick a new entry. The one just
                // accepted is already marked "1" and is skipped, and hasMultiplePending is
                // recomputed from the new count.
                agreementItems = null;
                bindContent(contentView);
                return;
            }
            if (directToMainMenu) {
                // With a trade account id, the host gets an EventManager "ShowHtmlPage" event;
                // without one, the app enters the main menu directly. AppState.showHtmlPage
                // records which path was taken.
                if (!TextUtils.isEmpty(getAccountId())) {
                    AppState.showHtmlPage = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ShowHtmlPage");
                    bundle.putBundle("Config", new Bundle());
                    host.doFunctionEvent(bundle);
                }
                else {
                    AppState.showHtmlPage = false;
                    FunctionUtil.enterMainMenu(activity, host);
                }
            }
            else {
                // Without the main-menu flag, the page closes the same way a back press would.
                activity.onBackPressed();
            }
        }
    }

    // Picks the first agreement from the map table that the user has not accepted yet
    private String resolveAgreementFile() {
        String account = GlobalConfig.account;
        String prefix = "agree_" + account + "_";
        // The table file is named agree_<account>_MapTable.txt. Lines are split on CRLF, lines
        // starting with "#" are skipped, and lines with fewer than three ";" fields are ignored.
        byte[] mapTable = PropertyLoader.loadFile(activity, prefix + "MapTable.txt");
        if (mapTable != null) {
            String tableConfig = PropertyLoader.bytesToString(mapTable);
            String[] entries = tableConfig.split("\r\n");
            int pendingCount = 0;
            for (int i = 0; i < entries.length; i++) {
                String entry = entries[i];
                if (!entry.startsWith("#")) {
                    String[] items = entry.split(";");
                    if (items.length >= 3) {
                        String preferenceKey = prefix + TradeSession.getUserId() + "_" + items[1];
                        String preferenced = PreferenceStore.getString(activity, preferenceKey);
                        // An entry is pending unless its stored value is exactly "1", so a missing
                        // key and the "0" written after a failed submit both count. Every pending
                        // entry is counted, but only the first is kept.
                        if (preferenced == null || !preferenced.equals("1")) {
                            pendingCount++;
                            if (agreementItems == null) {
                                agreementItems = items;
                            }
                        }
                    }
                }
            }
            // For example, with entries A, B and C where only B is accepted, agreementItems holds
            // A's fields and pendingCount is 2, so this flag becomes true.
            hasMultiplePending = pendingCount > 1;
            if (agreementItems == null) {
                // No pending entry falls back to the generic declaration file, and the title keeps
                // its earlier value.
                return "declaration.txt";
            }
            title = agreementItems[0];
            // The agreement text file is named by the account prefix plus the entry's second
            // field.
            return prefix + agreementItems[1];
        }
        return "declaration.txt";
    }

    /**
     * Releases the event dispatcher and stops the service manager. It starts OnFinishService only
     * in full-screen mode, finishes the activity, and then ends the process with System.exit(0).
     */
    private void exitApp() {
        AppEventDispatcher dispatcher = AppEventDispatcher.getInstance();
        dispatcher.release();
        ServiceManager.getInstance().stop();
        if (GlobalConfig.isFullScreen) {
            activity.startService(new Intent(activity, OnFinishService.class));
        }
        activity.finish();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags must be read here, because onCreateView and bindContent branch on them.
        isDeclaration = config.getBoolean("Declaration", false);
        directToMainMenu = config.getBoolean("DirectIntoMainMenu", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBar().show();
        getActionBar().setDisplayOptions(16);
        actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        actionBarView.setBackgroundResource(DrawableRes.background_black);
        if (isDeclaration) {
            title = textProperties.getProperty("DECLARATION_TITLE", "注意事項");
        }
        else {
            title = textProperties.getProperty("RULE_CONFIRM_TITLE", "注意事項");
        }
        View leftBtn = actionBarView.findViewById(IdRes.actionbar_left);
        leftBtn.setVisibility(View.INVISIBLE);

        getActionBar().setCustomView(actionBarView);

        // The two modes use different layouts; each must contain the content WebView and the back
        // and agree buttons that bindContent looks up.
        if (isDeclaration) {
            contentView = inflater.inflate(LayoutIds.fragment_rule_confirm, container, false);
        }
        else {
            contentView = inflater.inflate(LayoutIds.fragment_mobile_authorize_precautions, container, false);
            contentView.setBackgroundColor(0xFFBED6FF);
        }

        bindContent(contentView);
        return contentView;
    }

    /**
     * Runs at first creation and again after each accepted agreement while more are pending, so it
     * reloads the content, title and button handlers each time.
     */
    protected void bindContent(View rootView) {
        WebView mWebView = (DratetoWebView) rootView.findViewById(IdRes.content);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        String agreementFile = "precautions.txt";
        // Only agreement mode looks up the per-account table; the other mode always shows
        // precautions.txt.
        if (isDeclaration) {
            agreementFile = resolveAgreementFile();
        }
        byte[] buffer = PropertyLoader.loadFile(activity, agreementFile);
        String content = FunctionUtil.toHtml(buffer);

        mWebView.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8",null);

        ((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setText(title);
        ((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setTextSize(ViewUtil.scaleSize(activity, 20));
        ((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setGravity(Gravity.CENTER);

        Button backButton = (Button) rootView.findViewById(IdRes.back);
        backButton.setBackgroundResource(ColorUtil.resolve(ThemeColors.SECONDARY_BUTTON_BACKGROUND));
        backButton.setTextColor(ColorUtil.resolve(ThemeColors.SECONDARY_BUTTON_TEXT));
        // Both button labels are fitted to half the screen width.
        ViewUtil.fitText(backButton, textProperties.getProperty("BACK", ""), (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.scaleSize(activity, 18));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });
        Button agreeButton = (Button) rootView.findViewById(IdRes.agree);
        agreeButton.setContentDescription("閱讀並同意");
        agreeButton.setBackgroundResource(ColorUtil.resolve(ThemeColors.PRIMARY_BUTTON_BACKGROUND));
        agreeButton.setTextColor(Color.WHITE);
        ViewUtil.fitText(agreeButton, textProperties.getProperty("READANDAGREE", ""), (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.scaleSize(activity, 18));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement mode records acceptance; precautions mode asks for the
                // mobile-authorize change-number function with "Back" false.
                if (isDeclaration) {
                    submitAgreement();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    bundle.putString("functionName", textProperties.getProperty("AUTHORIZE_MOBILE_TITLE"));
                    sendEvent("MobileAuthorizeChangeNumber", bundle);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key quits the app instead of popping this fragment, matching the
            // on-screen back button; other keys go to the base handler.
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                return true;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }
}
