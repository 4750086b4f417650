/*
 * Runs the startup login sequence as a fragment. It starts a FlowManager flow, receives its events
 * through onLoginEvent and onStatusChanged, and routes follow-up work through one Handler whose
 * message codes choose dialogs, page changes and the trade login. Server data from the flow is
 * copied into PushManager, AppState and preferences, and a version check compares configured
 * timestamps with the local one. Authorization then runs, and either a pending page or the home
 * page opens. AppState flags set before leaving for another page are read back in onResume so each
 * interrupted step resumes once. A manual server-address dialog lets the user pick hosts per
 * market type, stores the choices in PreferenceStore and hands them to PushManager.
 */
package com.drateto.function.clipboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import core.common.error.ErrorState;
import com.drateto.securities.utility.AppLog;
import core.common.network.HostInfo;
import com.drateto.network.http.HttpCallback;
import core.common.network.HttpExecutor;
import com.drateto.network.http.HttpRequest;
import com.drateto.network.http.HttpResult;
import com.drateto.network.http.HttpTask;
import com.drateto.variable.object.PushManager;
import com.drateto.network.SessionInfo;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.finance.chart.ChartContext;
import com.drateto.finance.chart.ChartTools;
import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.finance.sqlite.util.DatabaseUtil;
import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.finance.sqlite.util.UniqueIdUtil;
import com.drateto.function.BaseFragment;
import com.drateto.function.ConfigResourceIds;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.push.PushController;
import com.drateto.function.service.ServiceManager;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.function.util.TraceLog;
import com.drateto.loginflow.FileLoader;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;
import com.drateto.loginflow.GetFilesData;
import com.drateto.loginflow.GetServerBackData;
import com.drateto.loginflow.HostOverride;
import com.drateto.loginflow.LoginCallback;
import com.drateto.loginflow.LoginChecker;
import com.drateto.loginflow.LoginEvent;
import com.drateto.loginflow.LoginFlow;
import com.drateto.loginflow.LoginHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.TextUtil;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.OnAuthorizeListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.ThemeConfig;
import com.drateto.variable.object.trade.TradeCallback;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.object.trade.TradeService;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the flow's callback (HTTP and telegram requests, file delivery), its state listener
 * (status text and progress) and the telegram callback for file downloads, so the FlowManager and
 * PublishTelegram calls all land back in this instance.
 */
public class LoginManager extends BaseFragment implements TelegramCallback, LoginCallback, LoginFlow.LoginStateListener {
    /**
     * Holds the authorization popup opened for event 68005, so its callback can dismiss the same
     * window once the web response has been submitted.
     */
    private PopupWindow popupWindow;
    /**
     * Inflated in onCreateView. Message 56001 looks up its status TextView (id 1100), and
     * onDestroyView strips its backgrounds.
     */
    private LinearLayout loginLayout;
    /**
     * Raw server data copied in event 68001. Message 56002 passes it to the trade login, and
     * applyServerData sends it as web content when no IP table comes back.
     */
    private String serverMessage;
    /**
     * The FlowManager singleton, assigned in onCreate. onResume treats null as a fragment restored
     * without onCreate and restarts the task.
     */
    private FlowManager flowManager;
    /**
     * Rebuilt from text properties by onStatusChanged and copied into the status view by message
     * 56001, which always runs on the handler's thread.
     */
    private StringBuffer statusText = new StringBuffer();
    /**
     * Set by onCreate for flow 5 and by onDestroyView, cleared by onResume and onDestroy. onResume
     * starts the trade login only when it is set and the flow is in state 5.
     */
    private boolean flowPending;
    /**
     * Counts consecutive status-1 events on the "S" channel in onQuoteUpdate. A status-0 event
     * resets it to 0, and showing the connection dialog sets it to -99.
     */
    private int networkRetries;
    /**
     * Created once in onCreateView with a horizontal bar. File progress events 1, 3 and 5 update
     * and show it, event 68004 and onDestroyView dismiss it, and cancelling it exits the app.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the flow through setFileCallback. onTelegramResponse hands it each parsed file, and a
     * response that arrives while it is null is dropped.
     */
    private LoginFlow.LoginFileCallback fileCallback;
    /**
     * Monitor shared by event 66018, which waits on it until DeviceInfo.imei is filled, and
     * AdvertiseIdWorker, which notifies it once the id has been fetched.
     */
    private Object waitLock = new Object();
    /**
     * Created with a Callback and no Looper, so it posts to the Looper of the thread that
     * constructs the fragment. Every numeric what-code below is both sent and handled only inside
     * this class, apart from what startAuthorize forwards from its result bundle.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Traces each message code before it is dispatched, so the order of steps in a login
            // can be read back from the log.
            TraceLog.log("LoginManager->appFlowHandler(" + msg.what + ")");
            // Posted by applyServerData when no IP table is returned, and possibly by
            // startAuthorize. Index 0 of the string array becomes the page content and index 1 the
            // error text shown by the LoginWebView page.
            if (msg.what == 56003) {
                // State 66001 is sent before the error page replaces the login view.
                flowManager.sendState(66001);
                String errInfo[] = (String[]) msg.obj;
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "LoginWebView");
                bundle.putString("ErrorMsg", errInfo[1]);
                bundle.putString("WebContent", errInfo[0]);
                host.restoreState(bundle);
            } else if (msg.what == 56006) {
                String content = (String) msg.obj;
                DialogHelper.showYesNoDialog(activity, content, getTextProperties(activity).getProperty("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String update = FunctionUtil.getUpdateUrl(activity);
                                Uri uri = Uri.parse(update);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                                exitApp();
                            }
                        }, getTextProperties(activity).getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();
                            }
                        }).show();
            } else if (msg.what == 56004) {
                // Posted by checkVersionUpdate for an update that is neither enforced nor forced.
                // Its only button sends 66008, so login continues after the notice.
                DialogHelper.showOneButtonDialog(activity, (String) msg.obj, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(66008);
                    }
                }, false).show();
            } else if (msg.what == 56005) {
                // isLoginEvent(false) returning true guarantees the notification bundle is
                // present, so the getString calls below have a bundle to read. pendingLoginEvent
                // makes onResume send 66009 when the user comes back from the message detail page, so
                // the flow is only deferred, not skipped.
                if (isLoginEvent(false)) {
                    Bundle bundle = AppState.store.getBundle(ArgumentKeys.BundleKeys.NOTIFICATION);
                    AppState.pendingLoginEvent = true;
                    Bundle detail = new Bundle();
                    // Copies the notification's TYPE, SN and ITEM_CODE into the keys the detail
                    // page reads (Act, Sn, ITEM_CODE), with isLogin false because this is the
                    // not-logged-in notification path.
                    detail.putString("Act", bundle.getString("TYPE"));
                    detail.putString("Sn", bundle.getString("SN"));
                    detail.putString("ITEM_CODE", bundle.getString("ITEM_CODE"));
                    detail.putBoolean("isLogin", false);
                    sendEvent("PersonalMessageDetail", detail);
                } else {
                    // With no not-logged-in notification pending, the flow continues directly with
                    // state 66009.
                    flowManager.sendState(66009);
                }
            } else if (msg.what == 56007) {
                // Posted from event 68001 when GlobalConfig.isFirstRun is true. The dialog's
                // buttons send 66006 or exit, so the flow waits on the user here.
                showCustomIpDialog();
            } else if (msg.what == 56001) {
                // Sent at the end of every onStatusChanged call, so the text is set on the
                // handler's thread. If the layout has no view with id 1100 the update is skipped.
                TextView statusView = (TextView) loginLayout.findViewById(1100);
                if (statusView != null) {
                    statusView.setText(statusText.toString());
                }
            } else if (msg.what == 66008) {
                // Runs after the version check or after the update notices. Trade status 3 takes
                // the authorize path, and every other status goes to the login page or the trade
                // login.
                if (TradeManager.tradeInfo.getStatus() == 3) {
                    // retryCount 100003 keeps the current server address. 100005 uses a fixed
                    // literal, and every other value uses the device id from DeviceInfo.imei as
                    // both server address and broker.
                    if (GlobalConfig.retryCount != 100003) {
                        if (GlobalConfig.retryCount == 100005) {
                            GlobalConfig.serverAddress = "FETBoss";
                            TradeManager.tradeInfo.setBroker("FETBoss");
                        } else {
                            GlobalConfig.serverAddress = DeviceInfo.imei;
                            TradeManager.tradeInfo.setBroker(DeviceInfo.imei);
                        }
                    }

                    // LoginHelper.init must run before getCode, which is read on the next lines.
                    LoginHelper.init(activity);
                    PreferenceStore pref = new PreferenceStore(activity);
                    pref.load();
                    // An existing code means the rules were accepted earlier, so the confirmation
                    // flag is cleared and the check below no longer sends the user to the rule
                    // page.
                    if ((LoginHelper.getCode().length() > 0) && pref.getBoolean(SettingKeys.RULE_CONFIRM_REQUIRED, true)) {
                        pref.putBoolean(SettingKeys.RULE_CONFIRM_REQUIRED, false);
                    }

                    // The confirmation page is shown only when retryCount is not 100002,
                    // MULTI_SECURITIES is not "Y" (default "N"), and the confirmation flag is
                    // still true (default true when absent).
                    if (GlobalConfig.retryCount != 100002
                            && !(getConfigProperties(activity).getProperty("MULTI_SECURITIES", "N").equals("Y"))
                            && (pref.getBoolean(SettingKeys.RULE_CONFIRM_REQUIRED, true))) {
                        // Set before leaving for the confirmation page. onResume reads it on return and
                        // calls startAuthorize once the code or the cleared flag shows the rules
                        // were accepted.
                        AppState.pendingSecurityCheck = true;
                        // retryCount 100015 uses the TV rule page, 100016 goes to the login page,
                        // and every other value uses the standard rule page.
                        if (GlobalConfig.retryCount == 100015) {
                            sendEvent("TVRuleConfirm", new Bundle());
                        } else if (GlobalConfig.retryCount == 100016) {
                            openLoginScreen();
                        } else {
                            // Runs only on the first launch, when SHOW_MODE_INITIALIZED is absent.
                            // buildNumber is set to 0 and kept if 0 is in GlobalConfig.indexes,
                            // otherwise it becomes indexes[0]. For example, indexes {1, 2} gives 1
                            // and {0, 1} keeps 0. indexes must not be empty when 0 is absent.
                            if (!pref.contains(SettingKeys.SHOW_MODE_INITIALIZED)) {
                                pref.putBoolean(SettingKeys.SHOW_MODE_INITIALIZED, true);
                                boolean hasNo = true;
                                GlobalConfig.buildNumber = 0;
                                for (int k : GlobalConfig.indexes) {
                                    if (GlobalConfig.buildNumber == k) {
                                        hasNo = false;
                                        break;
                                    }
                                }
                                if (hasNo) {
                                    GlobalConfig.buildNumber = GlobalConfig.indexes[0];
                                }
                            }
                            sendEvent("RuleConfirm", new Bundle());
                        }
                    } else {
                        // Same first-launch build number set-up as the rule-page path, repeated so
                        // a user who skips the rule page still gets it before authorizing.
                        if (!pref.contains(SettingKeys.SHOW_MODE_INITIALIZED)) {
                            pref.putBoolean(SettingKeys.SHOW_MODE_INITIALIZED, true);
                            boolean hasNo = true;
                            GlobalConfig.buildNumber = 0;
                            for (int k : GlobalConfig.indexes) {
                                if (GlobalConfig.buildNumber == k) {
                                    hasNo = false;
                                    break;
                                }
                            }
                            if (hasNo) {
                                GlobalConfig.buildNumber = GlobalConfig.indexes[0];
                            }
                        }
                        // No confirmation is needed, so authorization starts at once and its
                        // result arrives as 56008 or a forwarded message.
                        startAuthorize();
                    }
                } else {
                    // When trade status is not 3, a CBS_LOGIN key in the config properties sends
                    // the user to the login page, and otherwise the trade login runs through
                    // 56002.
                    if (getConfigProperties(activity).containsKey("CBS_LOGIN")) {
                        openLoginScreen();
                    } else {
                        handler.sendEmptyMessage(56002);
                    }
                }

                // Sent after every branch of 66008, including after startAuthorize has been
                // launched and after leaving for another page.
                flowManager.sendState(66001);
            } else if (msg.what == 56002) {
                //execute trade login
                TradeManager.loginNotifier.addCallback(new TradeCallback() {
                    @Override
                    public void onComplete() {
                        // The registered callback is replaced with null before authorizing, so
                        // this callback is used for one login completion only.
                        TradeManager.loginNotifier.addCallback(null);
                        startAuthorize();
                    }
                });
                // The callback above must be registered before startLogin so the completion is not
                // missed. serverMessage is the raw server data from event 68001.
                TradeManager.tradeService.startLogin(0, serverMessage);
            } else if (msg.what == 56008) {
                // Posted when authorization returns a result type other than 9001. It prepares the
                // host for a new page, clears any transfer flag and empties the host's items on
                // the UI thread.
                host.onPageStart();
                clearTransferFlag();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        host.clearItems();
                    }
                });
                // Destinations are tried in a fixed order: pending action, USS apply URL,
                // logged-in notification, unread agreement, redirect URL, one-time message, then
                // home. The first that applies wins.
                if (!handlePendingAction() && !handleUssApplyUrl()) {
                    // isLoginEvent(true) is true only when a notification bundle exists with LOGIN
                    // set to true. The null check below still guards the read.
                    if (isLoginEvent(true)) {
                        Bundle bundle = AppState.store.getBundle(ArgumentKeys.BundleKeys.NOTIFICATION);
                        if (bundle != null) {
                            String eventType = bundle.getString("EventType", "");
                            // An OfficialAccount event opens the URL from its Channel key through
                            // the theme config. Any other event type goes to the main activity's
                            // event page.
                            if (eventType.equals("OfficialAccount")) {
                                AppState.store.putBoolean("IsOfficialAccount", true);
                                String url = bundle.getString("Channel");
                                ThemeConfig themeConfig = GlobalConfig.themeConfig;
                                // Without a theme config the official-account page is skipped and
                                // nothing else opens.
                                if (themeConfig != null) {
                                    themeConfig.showPage(rootFragment.getActivity(), bundle, IdRes.content_frame, url);
                                }
                            } else {
                                ((MainActivity) activity).openEventPage(bundle);
                            }
                        }
                    } else if (hasUnreadAgreement()) {
                        // Set before leaving for the rule page, so onResume opens the home page
                        // when the user comes back.
                        AppState.pendingRuleDeclaration = true;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Declaration", true);
                        sendEvent("RuleConfirm", bundle);
                    } else if (!TextUtils.isEmpty(getPendingUrl())) {
                        // The redirect page is opened as an HTML page through EventManager. The
                        // same flag makes onResume open home on return.
                        AppState.pendingRuleDeclaration = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "ShowHtmlPage");
                        bundle.putBundle("Config", new Bundle());
                        host.restoreState(bundle);
                    } else {
                        // Text properties are reloaded so a changed OneTimeLoginMsg is picked up.
                        // A missing key reads as "NA", which is treated as no message.
                        textProperties = PropertyLoader.loadTextProperties(activity);
                        final String msgValue = textProperties.getProperty("OneTimeLoginMsg", "NA");
                        final String pref = com.drateto.variable.utility.PreferenceStore.getValue(activity,
                                "OneTimeLoginMsg");
                        // The message is shown once per distinct text. For example, with msgValue
                        // "A" and no stored value the dialog shows, pressing OK stores "A" and
                        // later launches skip it, and a new text "B" differs from the stored "A"
                        // so it shows again.
                        if (msgValue != null && msgValue.length() > 0 && !msgValue.equals("NA") &&
                                (pref == null || !pref.equals(msgValue))) {
                            String title = textProperties.getProperty("OneTimeLoginMsgTitle", "NA");
                            String showTitle;
                            // A missing or "NA" title falls back to the MSG_NOTIFICATION text.
                            if (title == null || title.equals("NA")) {
                                showTitle = textProperties.getProperty("MSG_NOTIFICATION");
                            } else {
                                showTitle = title;
                            }

                            // OK stores the message as seen and opens home. Cancelling the dialog
                            // exits the app, so the user cannot reach home without acknowledging
                            // it.
                            AlertDialog checkNotice = new AlertDialog.Builder(activity)
                                    .setIcon(DrawableRes.alert_icon)
                                    .setTitle(showTitle)
                                    .setMessage(msgValue)
                                    .setPositiveButton(textProperties.getProperty("OK"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    com.drateto.variable.utility.PreferenceStore.putValue(activity, "OneTimeLoginMsg", msgValue);
                                                    FunctionUtil.openHome(activity, host);
                                                }
                                            })

                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            exitApp();
                                        }
                                    })
                                    .create();
                            // Touches outside do not dismiss it. The back key can still cancel it,
                            // which goes to exitApp through the cancel listener.
                            checkNotice.setCanceledOnTouchOutside(false);
                            checkNotice.show();
                        } else {
                            FunctionUtil.openHome(activity, host);
                        }
                    }
                }
            } else if (msg.what == 56009) {
                // Posted by checkVersionUpdate for a forced update. The CLOSE button continues
                // with 66008, and the second button opens the update URL and exits.
                String content = (String) msg.obj;
                DialogHelper.showYesNoDialog(activity, content,
                        getTextProperties(activity).getProperty("CLOSE"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(66008);
                            }
                        },
                        "\u7acb\u5373\u66f4\u65b0", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String update = FunctionUtil.getUpdateUrl(activity);
                                Uri uri = Uri.parse(update);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                                exitApp();
                            }
                        }).show();
            }
            // Every message is reported as handled, including unknown codes, which fall through
            // all branches and do nothing.
            return true;
        }
    });

    /**
     * Returns true when a pending action consumed the 56008 navigation, so the caller opens
     * nothing else. Each pending value is cleared before its page is sent, so a later 56008 does
     * not open it again.
     */
    private boolean handlePendingAction() {
        // A pending dialog blocks all navigation. True is returned without clearing it or opening
        // anything.
        if (AppState.pendingDialog != null) {
            return true;
        }
        // A pending stock code opens the stock detail page, unless a custom-list edit is pending,
        // which is handled through pendingEvent below.
        if (AppState.pendingStockCode != null && !AppState.pendingCustomList) {
            if (!AppState.pendingStockList) {
                STKItem item = new STKItem();
                item.code = AppState.pendingStockCode;
                // Only the single code is shown, at position 0, and Back is false so the detail
                // page is the first page after login.
                AppState.pendingStockCode = null;
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                ArrayList<STKItem> items = new ArrayList<>();
                items.add(item);
                bundle.putParcelableArrayList("ItemSet", items);
                bundle.putInt("ItemPosition", 0);
                sendEvent("StockDetail", bundle);
            } else {
                // List mode builds the items from pendingGroupJson through parseStockList and
                // opens the detail page at pendingPosition within that list.
                AppState.pendingStockList = false;
                String[] stockCodes = AppState.pendingStockCode.split(",");
                ArrayList<STKItem> items = new ArrayList<>();
                parseStockList(AppState.pendingGroupJson, items);
                AppState.pendingStockCode = null;
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                bundle.putParcelableArrayList("ItemSet", items);
                bundle.putInt("ItemPosition", AppState.pendingPosition);
                sendEvent("StockDetail", bundle);
            }
            return true;
        }
        if (AppState.pendingEvent != null) {
            // The event name is cleared at once, so it opens once whichever branch below handles
            // it.
            String event = AppState.pendingEvent;
            AppState.pendingEvent = null;
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            // Creating a custom group saves the current group id under
            // GID_<account>_<serverAddress> before opening the finance list manager with Custom
            // set.
            if (AppState.pendingCustomCreate) {
                AppState.pendingCustomCreate = false;
                com.drateto.variable.utility.PreferenceStore.putValue(activity,
                        "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress, AppState.currentGroupId);
                Bundle pendingBundle = new Bundle();
                pendingBundle.putString("FunctionType", "EventManager");
                pendingBundle.putString("FunctionEvent", "FinanceListManager");
                bundle.putBoolean("Custom", true);
                pendingBundle.putBundle("Config", bundle);
                host.restoreState(pendingBundle);
            } else if (AppState.pendingCustomList) {
                AppState.pendingCustomList = false;
                ArrayList<STKItem> items = new ArrayList<>();
                parseStockList(AppState.pendingGroupJson, items);
                Bundle groupData = CustomListDb.getGroups(activity, EnumSet.CustomListType.ALL);
                String[] codes = GroupUtil.getStore(activity).getStringArray(AppState.currentGroupId);
                Bundle pendingBundle = new Bundle();
                bundle.putString("Gid", AppState.currentGroupId);
                bundle.putString("GroupName", groupData.getString(AppState.currentGroupId));
                bundle.putStringArray("GroupItemCode", codes);

                Bundle groupBundle = new Bundle();
                // Items are keyed by code, so a code that appears twice keeps only its last item.
                for (int i = 0; i < items.size(); i++) {
                    STKItem stkItem = items.get(i);
                    groupBundle.putParcelable(stkItem.code, stkItem);
                }
                pendingBundle.putString("FunctionType", "EventManager");
                pendingBundle.putString("FunctionEvent", "FinanceListEditManager");
                bundle.putParcelable("GroupItemData", groupBundle);
                pendingBundle.putBundle("Config", bundle);
                host.restoreState(pendingBundle);
            } else {
                // Any other pending event is sent as is, with Back false.
                sendEvent(event, bundle);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when the agreement map file lists an entry whose acceptance value is not "1". A
     * missing file or a file with no usable lines gives false.
     */
    private boolean hasUnreadAgreement() {
        String head = "agree_" + GlobalConfig.account + "_";
        byte[] content = PropertyLoader.readFileBytes(activity, head + "MapTable.txt");
        if (content != null) {
            String x = PropertyLoader.decodeText(content);
            // Lines are split on CRLF only. Lines starting with '#' are skipped, and lines with
            // fewer than three ';' fields are ignored.
            String[] filesData = x.split("\r\n");
            for (int i = 0; i < filesData.length; i++) {
                String fileData = filesData[i];
                if (!fileData.startsWith("#")) {
                    String[] titleData = fileData.split(";");
                    if (titleData.length >= 3) {
                        // Field 1 is the agreement id. For example, account X, broker code B and
                        // the line "t;K1;z" give the key agree_X_B_K1, and any value other than
                        // "1" counts as unread.
                        String key = head + TradeManager.tradeInfo.getBrokerCode() + "_" + titleData[1];
                        String value = com.drateto.variable.utility.PreferenceStore.getValue(activity, key);
                        if (value == null || !value.equals("1")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the trade info's redirect URL, or null when it is null or empty, so the caller's
     * isEmpty check covers both.
     */
    private String getPendingUrl() {
        if (!TextUtils.isEmpty(TradeManager.tradeInfo.getRedirectUrl())) {
            return TradeManager.tradeInfo.getRedirectUrl();
        }
        return null;
    }

    /**
     * Opens the sub-brokerage order page when GlobalConfig.cookie parses to a URI whose
     * DratetoAction query is ussapplyform. For example,
     * "...?DratetoAction=ussapplyform&wvprops=abc" passes "abc" as wvprops.
     */
    private boolean handleUssApplyUrl() {
        String url = GlobalConfig.cookie;
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if ("ussapplyform".equals(uri.getQueryParameter("DratetoAction"))) {
            Bundle content = new Bundle();
            Bundle config = new Bundle();
            config.putString("wvprops", uri.getQueryParameter("wvprops"));
            config.putBoolean("Back", false);
            content.putString("FunctionType", "EventManager");
            content.putString("FunctionEvent", "SubBrokerageOrder");
            content.putBundle("Config", config);
            host.restoreState(content);
            return true;
        }
        return false;
    }

    /**
     * Compares the configured VersionSN with the local version value and picks one of four
     * outcomes: 56006 enforced, 56009 forced, 56004 optional notice, or 66008 when no update
     * applies.
     */
    private void checkVersionUpdate() {
        boolean isUpdate = false;
        boolean isEnforced = false;
        boolean isForce = false;
        String updateMessage = "";
        // Without a VersionSN property no update is considered, and the method ends by sending
        // 66008.
        String versionDate = configProperties.getProperty("VersionSN");
        if (versionDate != null) {
            // Both values are parsed as 14-digit stamps. A newer day wins, and on the same day a
            // later time of day wins.
            int[] newDate = parseVersionTime(versionDate);
            int[] localDate = parseVersionTime(GlobalConfig.getMarketCode());
            if ((newDate[0] > localDate[0]) ||
                    (newDate[0] == localDate[0] &&
                            newDate[1] > localDate[1])) {
                PushManager pushManager = PushManager.getInstance();
                // The current day and time come from the push manager's server time offset, in
                // GMT+8 for the day. The time string must have three ':'-separated fields, which
                // become seconds since midnight.
                int nowDay = Integer.parseInt(formatDate(pushManager.serverTimeOffset));
                String times[] = FunctionUtil.formatTime(pushManager.serverTimeOffset).split(":");
                int nowTime = Integer.parseInt(times[0]) * 3600 +
                        Integer.parseInt(times[1]) * 60 +
                        Integer.parseInt(times[2]);

                // -1 means no VersionUpdateDateTime is configured, and the update then applies at
                // once.
                int enforeDay = -1;
                int enforceTime = -1;
                String enforeDate = configProperties.getProperty("VersionUpdateDateTime");
                if (enforeDate != null) {
                    int[] dates = parseVersionTime(enforeDate);
                    enforeDay = dates[0];
                    enforceTime = dates[1];
                }

                // The update applies when no activation time is set, when today is past the
                // activation day, or when it is the same day and now is at or after the activation
                // time.
                if (enforeDay == -1 || enforceTime == -1 || nowDay > enforeDay
                        || (nowDay == enforeDay && nowTime >= enforceTime)) {
                    //check force update
                    String updateMode = configProperties.getProperty("VersionUpdateEnforce");
                    // VersionEnforceThis is read only when VersionUpdateEnforce is present and not
                    // "Y", and it must be set in that case because equals is called on it.
                    String enforeThis = configProperties.getProperty("VersionEnforceThis");
                    if (updateMode != null) {
                        // Enforced mode sets isForce to false and decides isEnforced by the
                        // period. Outside the window the update falls back to the optional notice
                        // 56004.
                        if (updateMode.equals("Y")) {
                            // VersionEnforcePeriod must be set when enforcement is "Y", because
                            // equals is called on it directly. "NO" enforces at all times.
                            String enforcePeriod = configProperties.getProperty("VersionEnforcePeriod");
                            if (!(enforcePeriod.equals("NO"))) {
                                String period[] = enforcePeriod.split(",");
                                // The period is "start,end" in HHMM and is converted to seconds
                                // since midnight. For example, 2200 becomes 22*3600 + 0*60 =
                                // 79200.
                                int startTime = Integer.parseInt(period[0]);
                                int endTime = Integer.parseInt(period[1]);
                                startTime = startTime / 100 * 3600 + startTime % 100 * 60;
                                endTime = endTime / 100 * 3600 + endTime % 100 * 60;
                                // The window excludes its bounds and wraps midnight when start >
                                // end. For "2200,0600" (79200 to 21600), 23:00 (82800) is enforced
                                // and 12:00 (43200) is not. Equal bounds never enforce.
                                if ((startTime < endTime && nowTime > startTime && nowTime < endTime) ||
                                        (startTime > endTime && (nowTime > startTime || nowTime < endTime)))
                                    isEnforced = true;
                            } else {
                                isEnforced = true;
                            }
                            isForce = false;
                        } else {
                            if (enforeThis.equals("Y")) {
                                isForce = true;
                            } else {
                                isForce = false;
                            }
                        }
                    }
                    // Any update past the activation time counts, even when VersionUpdateEnforce
                    // is absent, and then leads to the optional notice.
                    isUpdate = true;

                    //update message
                    updateMessage = configProperties.getProperty("VersionUpdateMessage");
                }
            }
        }

        // Enforced and forced updates send 66001 before their dialog. The optional notice sends
        // 66000, and its button continues with 66008.
        if (isUpdate) {
            if (isEnforced) {
                flowManager.sendState(66001);
                handler.sendMessage(handler.obtainMessage(56006, updateMessage));
            } else if (isForce) {
                flowManager.sendState(66001);
                handler.sendMessage(handler.obtainMessage(56009, updateMessage));
            } else {
                flowManager.sendState(66000);
                handler.sendMessage(handler.obtainMessage(56004, updateMessage));
            }
        } else {
            handler.sendEmptyMessage(66008);
        }
    }

    /**
     * Detaches this fragment from the flow singleton. The trade service is released and reset only
     * when retryCount is not 100016, the same condition under which initialize attaches it.
     */
    private void releaseFlow() {
        if (flowManager != null) {
            flowManager.setCallback(null);
            flowManager.setStatusListener(null);
        }
        if (GlobalConfig.retryCount != 100016) {
            TradeService tradeService = TradeManager.tradeService;
            if (tradeService != null) {
                tradeService.release();
                TradeManager.tradeService.reset();
            }
        }
    }

    /**
     * Launches AuthorizeTask. A cancel exits the app. Result type 9001 forwards a handler message
     * built from the result bundle, and any other type continues with 56008.
     */
    private void startAuthorize() {
        //authorize
        new AuthorizeTask(activity, getTextProperties(activity),
                getConfigProperties(activity), new OnAuthorizeListener() {

            @Override
            public void onCancel(int type, Bundle bundle) {
                exitApp();
            }

            @Override
            public void onResult(int type, Bundle bundle) {
                // The bundle's What key becomes the message code. The payload is the first
                // non-null of Array, Bundle and Message, so 56003 can be forwarded with its string
                // array.
                if (9001 == type) {
                    Message msg = Message.obtain();
                    msg.what = bundle.getInt("What");
                    msg.obj = bundle.getStringArray("Array");
                    if (msg.obj == null) {
                        msg.obj = bundle.getBundle("Bundle");
                    }
                    if (msg.obj == null) {
                        msg.obj = bundle.getString("Message");
                    }
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(56008);
                }
            }
        }).execute();

        // These writes run as soon as the task is launched, not after its result. The unique id is
        // built from the current GlobalConfig.serverAddress, which 66008 may have just changed.
        PreferenceStore pref = new PreferenceStore(this.activity);
        pref.load();
        pref.putString("UNIQUE_ID", UniqueIdUtil.buildUniqueId(GlobalConfig.serverAddress));
        pref.putString("PROD_ID", GlobalConfig.account);
        pref.putString("IMEI", DeviceInfo.imei);
    }

    /**
     * Sends 66001, finishes the activity and ends the process with System.exit(0), so nothing
     * after a call to this method runs.
     */
    private void exitApp() {
        flowManager.sendState(66001);
        activity.finish();
        System.exit(0);
    }

    /**
     * Returns the date of now plus offset milliseconds in GMT+8 as yyyyMMdd, with month and day
     * zero-padded. For example, month 3 and day 7 end in "0307".
     */
    private String formatDate(long offset) {
        StringBuffer result = new StringBuffer();
        Calendar localTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date offsetTime = new Date();
        offsetTime.setTime(offset + System.currentTimeMillis());
        localTime.setTime(offsetTime);

        int y = localTime.get(Calendar.YEAR);
        int month = localTime.get(Calendar.MONTH) + 1;
        int day = localTime.get(Calendar.DATE);

        result.append(y);
        if (month < 10) {
            result.append("0");
        }
        result.append(Integer.toString(month));
        if (day < 10) {
            result.append("0");
        }
        result.append(Integer.toString(day));
        return result.toString();
    }

    /**
     * Needs at least 14 digits. Characters 0 to 7 become the day number as an int, and 8 to 13 are
     * hhmmss converted to seconds. For example, "123045" gives 12*3600 + 30*60 + 45 = 45045.
     */
    private int[] parseVersionTime(String date) {
        int[] result = new int[2];
        result[0] = Integer.parseInt(date.substring(0, 8));
        int time = Integer.parseInt(date.substring(8, 14));
        time = time / 10000 * 3600 + (time % 10000) / 100 * 60 + time % 100;
        result[1] = time;
        return result;
    }

    /**
     * Called from onCreate before the flow starts. It prepares network and chart helpers and takes
     * a stored id from the <account>MyIMEI preference as DeviceInfo.imei when one exists, then
     * fills the flow settings.
     */
    public static void initialize(Activity activity) {
        NetworkUtil.init(activity);

        String aaid = com.drateto.variable.utility.PreferenceStore.getValue(ChartContext.appContext, GlobalConfig.account + "MyIMEI");
        if (!TextUtils.isEmpty(aaid)) {
            DeviceInfo.imei = aaid;
        }

        ChartTools.Helper.init(activity);
        // The trade service is attached only when retryCount is not 100016, the same condition
        // releaseFlow uses to release it.
        if (GlobalConfig.retryCount != 100016) {
            TradeService tradeService = TradeManager.tradeService;
            if (tradeService != null) {
                tradeService.attach(activity);
            }
        }

        configureFlow(activity);
    }

    /**
     * Copies global values into the shared FlowSettings. They are copies, so this must run again
     * if the globals change before the flow reads them.
     */
    public static void configureFlow(Activity activity) {
        FlowSettings settings = FlowManager.getInstance().getSettings();
        settings.activity = activity;
        settings.productId = GlobalConfig.account;
        settings.deviceId = GlobalConfig.getDeviceId();
        settings.appName = GlobalConfig.appName;

        settings.osName = DeviceInfo.osName;
        settings.osVersion = DeviceInfo.osVersion;
        settings.osBuild = DeviceInfo.osBuild;

        // retryCount 100002 selects the test server. Event 68004 also reads this flag to skip the
        // version check.
        settings.isTestServer = (GlobalConfig.retryCount == 100002);
        settings.serverKey = "G:" + GlobalConfig.account;

        String imei = DeviceInfo.imei;
        // A null device id is stored as "" so the flow never reads null.
        settings.imei = imei == null ? "" : imei;

        settings.sessionKey = "G:" + GlobalConfig.getSessionToken();
        // The market key joins the broker code and the market code after the "G:" prefix, with no
        // separator between them.
        settings.marketKey = "G:" + TradeManager.tradeInfo.getBrokerCode() + GlobalConfig.getMarketCode();
        settings.tokenValue = TradeManager.tradeInfo.getTradeToken();
        // 18 is converted to pixels for the current display by ViewUtil.toPixels.
        settings.screenDensity = (int) ViewUtil.toPixels(activity, 18);

        settings.properties = PropertyLoader.loadTextProperties(activity);

        //enable log
        LoginFlow.LogConfig.setLogLevel(AppLog.logLevel);
    }

    private void openLoginScreen() {
        FunctionUtil.openLoginPage(activity);
    }

    /**
     * True only when a notification bundle exists and its LOGIN boolean equals the argument. A
     * bundle without LOGIN reads false, so isLoginEvent(false) is true for it.
     */
    private boolean isLoginEvent(boolean isLogin) {
        Bundle bundle = AppState.store.getBundle(ArgumentKeys.BundleKeys.NOTIFICATION);
        if (bundle != null) {
            if (isLogin == bundle.getBoolean("LOGIN")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills datas with items for the current group. With stored group codes, items follow the
     * group's order and take names from the JSON "stk" array. Without them, the JSON order is
     * used.
     */
    private void parseStockList(String json, ArrayList<STKItem> datas) {
        datas.clear();
        String gid = AppState.currentGroupId;
        final String[] codes = GroupUtil.getGroupCodes(activity, gid);
        HashMap<String, String> codeMaps = new HashMap<String, String>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("stk");
            for (int i = 0; i < data.length(); i++) {
                JSONObject info = data.getJSONObject(i);
                // Maps sid to name. For example, group codes [A, B] with only A named "x" in the
                // JSON give A("x") and B with no name.
                codeMaps.put(info.optString("sid", ""), info.optString("n", ""));
            }
            if (codes != null) {
                for (int k = 0; k < codes.length; k++) {
                    STKItem item = new STKItem();
                    if (codeMaps.containsKey(codes[k])) {
                        item.code = codes[k];
                        item.name = codeMaps.get(codes[k]);
                    } else {
                        item.code = codes[k];
                    }
                    datas.add(item);
                }
            } else {
                for (int k = 0; k < data.length(); k++) {
                    JSONObject info = data.getJSONObject(k);
                    STKItem item = new STKItem();
                    item.code = info.optString("sid", "");
                    item.name = info.optString("n", "");
                    datas.add(item);
                }
            }
        } catch (JSONException e) {
            // A JSON error is only printed, so datas keeps whatever was added before it, possibly
            // nothing.
            e.printStackTrace();
        }
    }

    /**
     * Returns the hosts as a list and stores it in iptables under type only when there is at least
     * one host. A null or empty array leaves the table unchanged and returns an empty list.
     */
    private List<String> putHostList(String type, Hashtable<String, ArrayList<String>> iptables, String[] hosts) {
        ArrayList<String> hostList = new ArrayList<>();
        if (hosts == null || hosts.length == 0) {
            return hostList;
        }
        Collections.addAll(hostList, hosts);
        if (hostList.size() > 0)
            iptables.put(type, hostList);
        return hostList;
    }

    private void saveManualIp(PreferenceStore pref, String type, Hashtable<String, ArrayList<String>> iptables,
                              String host) {
        // The one-element list replaces any earlier list for the same type. The host is remembered
        // as ManualLastIP_<type>, which loadIpSpinner uses to preselect it next time.
        putHostList(type, iptables, new String[]{host});
        pref.putString("ManualLastIP_" + type, host);
    }

    /**
     * Builds a spinner's choices from the comma list in ManualIP_<type>, or from the push
     * manager's server IPs when none is stored, and preselects the last used entry.
     */
    private void loadIpSpinner(View view, int spinnerView, String type, PreferenceStore pref) {
        List spinnerIps = new ArrayList();
        String manualIp = pref.getString("ManualIP_" + type, null);
        String lastUseIp = pref.getString("ManualLastIP_" + type, "");
        if (TextUtils.isEmpty(manualIp)) {
            spinnerIps.addAll(Arrays.asList(PushManager.getInstance().getServerIps(type)));
        } else {
            //user added custom ip
            String[] arrIp = manualIp.split(",");
            spinnerIps.addAll(Arrays.asList(arrIp));
            // For "S" and "P" the server IPs are appended after the manual ones. For example,
            // manual "a,b" and server [c] give a, b, c.
            if (type.equals("S") || type.equals("P")) {
                spinnerIps.addAll(Arrays.asList(PushManager.getInstance().getServerIps(type)));
            }
        }
        // Only lowercase "p" gets the manual TLS hosts prepended, so they appear first.
        if (type.equals("p")) {
            String tlsIps = pref.getString("ManualIP_TLS", null);
            if (!TextUtils.isEmpty(tlsIps)) {
                String[] arrIp = tlsIps.split(",");
                spinnerIps.addAll(0, Arrays.asList(arrIp));
            }
        }
        int ipIndex = findSelectedIndex(lastUseIp, spinnerIps);
        setupSpinner(view, spinnerView, spinnerIps, ipIndex);
    }

    /**
     * Binds the list to the spinner with the IP style, selects the given index and attaches a
     * listener that takes no action, since the selection is read later from
     * getSelectedItemPosition.
     */
    private Spinner setupSpinner(View view, int viewId, List<String> ips, int selection) {
        Spinner spinnerType = (Spinner) view.findViewById(viewId);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(activity, LayoutIds.spinner_style_ip_setting, ips);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
        spinnerType.setSelection(selection);
        spinnerType.setOnItemSelectedListener(new SpinnerSelectListener());
        return spinnerType;
    }

    @Override
    public void showErrorAndExit(String content) {
        //if it has error
        if (ErrorState.hasError() != null) {
            String errMsg[] = ErrorState.getErrorInfo();
            Dialog dialog = DialogHelper.showAlertDialog(activity, errMsg[1],
                    android.R.drawable.ic_dialog_alert,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitApp();
                        }
                    });
            // Neither outside touches nor the back key can close it, so the only way out is the
            // button, which exits.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

        } else {
            if (content != null && content.length() > 0) {
                Dialog dialog = DialogHelper.showAlertDialog(activity, content,
                        android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                exitApp();
            }
        }
    }

    @Override
    public void onTelegramResponse(final TelegramResponse response) {
        // Success means resultType 0 and errorCode 0. Name, status byte, version and data from the
        // parsed file are handed to the flow's file callback.
        if (response.resultType == 0 && response.errorCode == 0) {
            Bundle bundle = ParserTelegram.parseFile(response.payload);
            if (fileCallback != null) {
                fileCallback.onFileReceived(bundle.getString("NAME"),
                        bundle.getByte("STATUS"), bundle.getByteArray("VERSION"),
                        bundle.getByteArray("DATA"));
            }
        } else {
            // Any other result shows the GetFileError text and exits the app.
            ToastUtil.showToast(activity, textProperties.getProperty("GetFileError"));
            exitApp();
        }
    }

    @Override
    public void onTelegramTimeout() {
        // A file request that times out exits the app after the GetFileTimeout toast.
        ToastUtil.showToast(activity, textProperties.getProperty("GetFileTimeout"));
        exitApp();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();

        // The flow is resumed only when its last state is 66002. The test mode flags are copied
        // into the file loaders first so the resumed download uses them.
        if (flowManager != null && 66002 == flowManager.getLastState()) {
            GetFilesData.testMode = AppState.testMode;
            FileLoader.testMode = AppState.testMode;
            flowManager.resume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Android Q
        String aaid2 = com.drateto.variable.utility.PreferenceStore.getValue(ChartContext.appContext, GlobalConfig.account + "MyIMEI");
        // Without a stored id on Android Q or later, the id is fetched on a background thread and
        // event 66018 waits for it. Otherwise the device id is set up at once.
        if (TextUtils.isEmpty(aaid2) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            AdvertiseIdWorker worker = new AdvertiseIdWorker();
            new Thread(worker).start();
        } else {
            NetworkUtil.initDeviceId(activity);
        }

        int startFlow = 1;
        if (config != null) {
            // The flow number comes from the fragment config, defaulting to 1.
            startFlow = config.getInt("startFlow", 1);
        }

        //initialize requirement objects, and config them
        initialize(activity);

        //start flow
        flowManager = FlowManager.getInstance();
        // Callback and listener are set before startFlow so no early event is missed. initialize
        // must have filled the flow settings before this point.
        flowManager.setCallback(this);
        flowManager.setStatusListener(this);
        flowManager.startFlow(startFlow);
        // Flow 5 marks flowPending, and onResume answers it with the trade login. Push mode is switched
        // to "p" for this start.
        if (startFlow == 5) {
            flowPending = true;
            PushManager.getInstance().startedFromLogin = true;
            PushManager.getInstance().setPushMode("p");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Properties are loaded before super.onCreateView so the base class can use them.
        pendingListener = true;
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        super.onCreateView(inflater, container, savedInstanceState);

        loginLayout = (LinearLayout) inflater.inflate(LayoutIds.fragment_login_manager, null);
        // retryCount 100016 keeps the login layout out of the host.
        if (GlobalConfig.retryCount != 100016) {
            host.addItemView(loginLayout, statusText.toString());
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the progress dialog ends the login: state 66001 is sent and the app
            // exits.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    flowManager.sendState(66001);
                    exitApp();
                }
            });
        }

        // Clears the host's login requirement while the login screen itself is shown.
        host.setLoginRequired(false);
        return loginLayout;
    }

    @Override
    public void onDestroy() {
        // releaseFlow detaches callbacks but keeps flowManager set, so onResume does not treat a
        // later return as a missing onCreate.
        super.onDestroy();
        // Detaches from the flow. flowPending is reset so a later onResume does not start the trade
        // login.
        releaseFlow();
        flowPending = false;
    }

    @Override
    public void postRequest(String url, boolean isPost, final LoginFlow.ResultListener listener) {
        // POST uses method 1 with priority 3 and GET uses method 0 with priority 2. The request
        // carries the current session token, and results are forwarded to the flow's listener when
        // one is given.
        if (FunctionUtil.isNetworkAvailable(activity)) {
            HttpRequest req = new HttpRequest();
            req.url = url;
            if (isPost) {
                req.method = 1;
                req.priority = 3;
            } else {
                req.method = 0;
                req.priority = 2;
            }
            req.token = GlobalConfig.getSessionToken();
            req.callback = new HttpCallback() {
                @Override
                public void onError(int code, String message) {
                    if (listener != null) {
                        listener.onFailure(Integer.toString(code), message);
                    }
                }

                @Override
                public void onResult(HttpResult result) {
                    if (listener != null) {
                        listener.onSuccess(result.code, result.body);
                    }
                }
            };
            HttpExecutor.execute(new HttpTask(req));
        } else {
            // Without a network the listener gets "-99" and the NO_APN_SETTING text at once, and
            // it is called without a null check on this path.
            listener.onFailure("-99", textProperties.getProperty("NO_APN_SETTING"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the flow as pending. The next onResume then starts the trade login if the flow is in
        // state 5.
        flowPending = true;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // setBackground exists from API 16. Older versions use setBackgroundDrawable to drop the
        // layout's and the BottomLogo view's backgrounds.
        if (Build.VERSION.SDK_INT >= 16) {
            loginLayout.setBackground(null);
            View bottomLogo = loginLayout.findViewWithTag("BottomLogo");
            if (bottomLogo != null) {
                bottomLogo.setBackground(null);
            }
        } else {
            loginLayout.setBackgroundDrawable(null);
            View bottomLogo = loginLayout.findViewWithTag("BottomLogo");
            if (bottomLogo != null) {
                bottomLogo.setBackgroundDrawable(null);
            }
        }
    }

    @Override
    public void sendRequestData(String fileCode, String version, String sign, String memo) {
        // Builds the file request body and publishes it on the "S" channel with this fragment as
        // callback, so the answer arrives in onTelegramResponse or onTelegramTimeout.
        RequestBuilder builder = RequestBuilder.getInstance();
        String body = builder.buildRequest(fileCode, version, sign, memo);
        PublishTelegram.getInstance().publish("S", body, this);
    }

    /**
     * Returns the first index whose entry is a prefix of lastChoosed, or 0 if none matches. For
     * example, "h1(TLS)" against [h2, h1] gives 1. lastChoosed must not be null, and callers pass
     * "" by default.
     */
    public int findSelectedIndex(String lastChoosed, List<String> newOldArray) {
        int selected = 0;
        for (int k = 0; k < newOldArray.size(); k++) {
            if (lastChoosed.startsWith(newOldArray.get(k))) {
                selected = k;
                break;
            }
        }
        return selected;
    }

    @Override
    public void onResume() {
        super.onResume();

        // No flow manager means the fragment came back without onCreate having run. The task is
        // restarted with the same component and the process is killed.
        if (flowManager == null) {
            // The task is restarted with the activity's own component, and the process is then
            // ended with System.exit(0).
            Intent i = activity.getIntent();
            startActivity(Intent.makeRestartActivityTask(i.getComponent()));
            System.exit(0);
            return;
        }

        // The trade login starts only when the flow sits in state 5 and onDestroyView or onCreate set flowPending.
        // The flag is cleared right after, so this happens at most once per return.
        if (flowManager.getCurrentState() == 5 && flowPending) {
            handler.sendEmptyMessage(56002);
        }
        // Cleared even when the trade login did not start.
        flowPending = false;
        // While the flow reports state 3, none of the pending flags below are handled, and they
        // stay set for a later onResume.
        if (FlowManager.getInstance().isInState(3)) {
            return;
        }

        // Each pending flag was set before leaving for another page. It is cleared before its
        // state is sent, so a second onResume does not send it again.
        if (AppState.pendingSecurityNotice) {
            AppState.pendingSecurityNotice = false;
            flowManager.sendState(66007);
        }

        if (AppState.pendingLoginEvent) {
            AppState.pendingLoginEvent = false;
            flowManager.sendState(66009);
        }

        // The rule flag is read fresh because the rule page may have cleared it.
        PreferenceStore pref = new PreferenceStore(activity);
        pref.load();
        // Authorization resumes only after the code exists or the confirmation flag is false.
        // Returning here leaves pendingRuleDeclaration for a later onResume.
        if (AppState.pendingSecurityCheck &&
                (LoginHelper.getCode().length() > 0 || !pref.getBoolean(SettingKeys.RULE_CONFIRM_REQUIRED, true))) {
            AppState.pendingSecurityCheck = false;
            startAuthorize();
            return;
        }

        // Set by 56008 before it opened the rule or redirect page, so the home page opens on
        // return.
        if (AppState.pendingRuleDeclaration) {
            AppState.pendingRuleDeclaration = false;
            FunctionUtil.openHome(activity, host);
        }
    }

    @Override
    public void postRequestWithCode(String url, boolean isPost, final int requestCode, final LoginFlow.ResultListener listener) {
        if (FunctionUtil.isNetworkAvailable(activity)) {
            HttpRequest req = new HttpRequest();
            req.url = url;
            req.requestCode = requestCode;
            if (isPost) {
                req.method = 1;
                req.priority = 3;
            } else {
                req.method = 0;
                req.priority = 2;
            }
            req.token = GlobalConfig.getSessionToken();
            req.callback = new HttpCallback() {
                @Override
                public void onError(int code, String message) {
                    if (listener != null) {
                        listener.onFailure(Integer.toString(code), message);
                    }
                }

                @Override
                public void onResult(HttpResult result) {
                    if (listener != null) {
                        listener.onSuccess(result.code, result.body);
                    }
                }
            };
            HttpExecutor.execute(new HttpTask(req));
        } else {
            listener.onFailure("-99", textProperties.getProperty("NO_APN_SETTING"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
        int type = event.getType();
        // When the host neither registers nor unregisters a security listener, the flow goes
        // straight to 66018. Otherwise SecurityCheckListener sends the next state from its
        // callbacks.
        if (type == 66019) {
            if (!host.registerSecurityListener(new SecurityCheckListener())
                    && !host.unregisterSecurityListener(new SecurityCheckListener())) {
                flowManager.sendState(66018);
            }
        } else if (type == 66018) {
            // The id is checked again inside the lock. If AdvertiseIdWorker has already finished,
            // no wait happens, and otherwise its notify wakes this thread.
            if (TextUtils.isEmpty(DeviceInfo.imei)) {
                synchronized (waitLock) {
                    if (TextUtils.isEmpty(DeviceInfo.imei)) {
                        try {
                            Log.d("INFO", "@@Android Q wait for advertise id or random id response.");
                            // Blocks the thread that delivered the event until AdvertiseIdWorker
                            // calls notify.
                            waitLock.wait();
                            Log.d("INFO", "@@Android Q advertise id or random id received.");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Log.d("INFO", "@@Already keep unique number for Android Q.");
            // State 66003 is sent only once a device id is known or the wait has been interrupted.
            flowManager.sendState(66003);
        } else if (type == 68000) {
            GetServerBackData serverData = flowManager.getServerData();
            // A missing or "N" ServerIP puts the raw server data in the title text.
            if (serverData.getServerInfo() != null) {
                String host = serverData.getServerInfo().getString("ServerIP");
                if (host == null || host.equals("N")) {
                    ((IFunction) activity).setTitleText("GetServerBackData no ServerIP::" + serverData.getRawData());
                }
            }

            String strInfo = serverData.getRawData();
            String filename = TradeManager.tradeInfo.getBrokerCode() + "_GetServerData";

            if (serverData.getResourceUrl() != null) {
                AppState.serverResourceUrl = serverData.getResourceUrl();
            }

            // The raw server data is stored encrypted under <broker code>_GetServerData.
            DatabaseUtil.putBytesValue(activity, filename, CryptoUtil.encrypt(strInfo));

            // Trade hosts from the server data are applied to the trade server configuration.
            TradeManager.serverConfig.applyHosts(serverData.getTradeHosts());
        } else if (68001 == type) {
            if (LoginChecker.getServerAddress() != null) {
                // The server address is replaced only when LoginChecker has one.
                GlobalConfig.serverAddress = LoginChecker.getServerAddress();
            }

            //switch server ip
            GetServerBackData serverdata = flowManager.getServerData();
            // serverMessage must be set before applyServerData, which sends it with 56003 when no
            // IP table is returned.
            serverMessage = serverdata.getRawData();
            // The return value is not used, so the branch below runs even after 56003 was posted.
            applyServerData(LoginChecker.getAuthType(), serverdata);

            //ask user input server address manually
            if (GlobalConfig.isFirstRun) {
                handler.sendEmptyMessage(56007);
            } else {
                flowManager.sendState(66006);
            }
        } else if (68002 == type) {
            // Localized builds skip the notice. Otherwise flow 3 starts, and the notice page is
            // shown with title and content. pendingSecurityNotice makes onResume send 66007 on return.
            if (GlobalConfig.isLocalized) {
                flowManager.sendState(66007);
            } else {
                flowManager.startFlow(3);

                AppState.pendingSecurityNotice = true;
                String objs[] = {flowManager.getServerData().getNoticeTitle(),
                        flowManager.getServerData().getNoticeContent()};
                Bundle pendingBundle = new Bundle();
                pendingBundle.putStringArray("Param", objs);
                sendEvent("SECURITIES_NOTIFICATION", pendingBundle);
            }
        } else if (68003 == type) {
            PushManager pm = PushManager.getInstance();
            // Opens the "S" connection. Its status changes arrive in onQuoteUpdate.
            pm.connect("S");

            //simulated mode
            if (GlobalConfig.isSimulatedMode()) {
                // Simulated mode also registers the merge push service.
                pm.registerService("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE");
            }
        } else if (68004 == type) {
            // The cache is cleared first so both property sets are read fresh after login.
            PropertyLoader.clearCache();
            PropertyLoader.loadConfigProperties(activity);
            PropertyLoader.loadTextProperties(activity);

            GlobalConfig.setAppMode(1);

            // The progress dialog is dismissed here, and the host is told the login connection is
            // up.
            progressDialog.dismiss();
            host.onLoginConnected();
            PreferenceStore pref = new PreferenceStore(activity);
            pref.load();
            // Moves the old ShowModeSetting boolean into the ShowMode int (true → 1, false → 2)
            // and removes the boolean, so this runs once per stored value.
            if (pref.contains("ShowModeSetting")) {
                if (pref.getBoolean("ShowModeSetting", false)) {
                    GlobalConfig.buildNumber = 1;
                } else {
                    GlobalConfig.buildNumber = 2;
                }
                pref.putInt("ShowMode", GlobalConfig.buildNumber);
                pref.remove("ShowModeSetting");
            }

            // Both host calls are posted to the UI thread. Cached properties only fetch the
            // container view, and otherwise the page is refreshed.
            if (PropertyLoader.isCached(activity)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        host.getContainerView();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        host.refreshPage();
                    }
                });
            }

            // The version check is skipped on the test server and for retryCount 100016, which go
            // straight to 66008.
            if (!flowManager.getSettings().isTestServer && GlobalConfig.retryCount != 100016) {
                checkVersionUpdate();
            } else {
                handler.sendEmptyMessage(66008);
            }
        } else if (68005 == type) {
            String linkUrl = "https://waps.vendor.example/apb/sso/auth.php?clienttype=mobile&rurl=" +
                    LoginFlow.encodeUrl("https://waps.vendor.example/APB/s2.asp" + flowManager.buildSessionParams(null) + "&w=Y");

            // The popup's auth callback submits the web response to the flow and then dismisses
            // the popup stored in popupWindow.
            popupWindow = ActivityNavigator.showAuthDialog(activity, host, config, new AuthWebView.Callback() {
                @Override
                public void onAuthorized(String response) {
                    flowManager.submitAuth("QMA", response, null, "WEB");
                    popupWindow.dismiss();
                }

                @Override
                public String getAuthUrl() {
                    // The URL is rebuilt on every call, so it carries the session parameters
                    // current at that moment.
                    String target = "https://waps.vendor.example/APB/s2.asp" + flowManager.buildSessionParams(null) + "&w=Y";
                    return "https://waps.vendor.example/apb/sso/auth.php?clienttype=mobile&rurl=" + LoginFlow.encodeUrl(target);
                }
            });
        }
    }

    /**
     * A security risk ends the flow with 66001. A cleared root check moves on to 66018 when
     * unregistering returns false, and a cleared USB debug check moves on at once. Other types are
     * ignored.
     */
    class SecurityCheckListener implements IFunction.OnSecurityCheckListener {
        @Override
        public void onSecurityRisk(IFunction.OnSecurityCheckListener.Type securityType) {
            flowManager.sendState(66001);
        }

        @Override
        public void onSecurityClear(IFunction.OnSecurityCheckListener.Type securityType) {
            if (securityType == IFunction.OnSecurityCheckListener.Type.rootCheck) {
                if (!host.unregisterSecurityListener(this)) {
                    flowManager.sendState(66018);
                }
            } else if (securityType == IFunction.OnSecurityCheckListener.Type.usbDebugCheck) {
                flowManager.sendState(66018);
            }
        }
    }

    /**
     * Runs the transfer callback when custom.transfer is true. A read that throws counts as false.
     * The key is always removed afterwards, so the callback runs at most once per set flag.
     */
    protected void clearTransferFlag() {
        PreferenceStore pref = new PreferenceStore(activity);
        pref.load();
        boolean isTransfer = false;
        try {
            isTransfer = pref.getBoolean("custom.transfer", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isTransfer) {
            DatabaseUtil.applyTransferCallback(activity, pref);
        }
        pref.remove("custom.transfer");
    }

    @Override
    public void onStatusChanged(LoginEvent event) {
        // Each branch rebuilds statusText from scratch. States with no branch keep the old text,
        // which is still redrawn by 56001 at the end.
        int type = event.getType();
        if (66002 == type) {
            statusText.delete(0, statusText.length());

            statusText.append(textProperties.getProperty("PROGRAM_INIT")).append("\n");
        } else if (66004 == type) {
            statusText.delete(0, statusText.length());
            statusText.append(textProperties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            // Auth type 0 shows the server-info line, and any other type shows the telecom auth
            // line.
            if (LoginChecker.getAuthType() == 0) {
                statusText.append(textProperties.getProperty("WITH_SERVER_GET_INFO")).append("\n");
            } else {
                statusText.append(textProperties.getProperty("WITH_TELE_AUTH")).append("\n");
            }
        } else if (66016 == type) {
            //check push type
            boolean isPush = AppState.store.getBoolean(ArgumentKeys.BundleKeys.PUSH_ENABLED, false);
            // Push is started only when applyServerData received push info and set PUSH_ENABLED.
            if (isPush) {
                PushController.getInstance().bind(activity);
                PushController.getInstance().start();
            }
        } else if (66007 == type) {
            statusText.delete(0, statusText.length());
            statusText.append(textProperties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (LoginChecker.getAuthType() == 0) {
                statusText.append(textProperties.getProperty("WITH_SERVER_GET_INFO_COMPLETE")).append("\n");
            } else {
                statusText.append(textProperties.getProperty("WITH_TELE_AUTH_COMPLETE")).append("\n");
            }
            statusText.append(textProperties.getProperty("WITH_DRATETO_SERVER_CONNECT")).append("\n");
        } else if (1 == type || 3 == type || 5 == type) {
            // File download states 1, 3 and 5 also drive the progress dialog.
            statusText.delete(0, statusText.length());
            statusText.append(textProperties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (LoginChecker.getAuthType() == 0) {
                statusText.append(textProperties.getProperty("WITH_SERVER_GET_INFO_COMPLETE")).append("\n");
            } else {
                statusText.append(textProperties.getProperty("WITH_TELE_AUTH_COMPLETE")).append("\n");
            }

            //update file progress
            progressDialog.setProgress(event.getProgress());
            int index = event.getCurrent();
            // A non-negative index is formatted into the detail text. A negative one shows the
            // generic file message.
            if (index >= 0) {
                String msg = String.format(textProperties.getProperty("GET_PROGRAM_SETTING_FILE_DETAIL"), index);
                progressDialog.setMessage(msg);
            } else {
                progressDialog.setMessage(textProperties.getProperty("GET_PROGRAM_SETTING_FILE"));
            }
            progressDialog.setMax(event.getMax());
            // The dialog is shown on the first progress event and then only updated.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        // Sent after every state, so the status view is updated on the handler's thread.
        handler.sendEmptyMessage(56001);
    }

    /**
     * Takes no action on selection. The IP dialog reads each spinner's selected position when its
     * button is pressed.
     */
    private class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            int selectedId = parent.getId();
            if (selectedId == IdRes.Spinner_Query
                    || selectedId == IdRes.Spinner_Push
                    || selectedId == IdRes.Spinner_TP
                    || selectedId == IdRes.Spinner_OSFQUERY
                    || selectedId == IdRes.Spinner_OSFPUSH
                    || selectedId == IdRes.Spinner_HKQUERY
                    || selectedId == IdRes.Spinner_HKPUSH
                    || selectedId == IdRes.Spinner_DHKQUERY) {
                // no action for these spinners
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // We don't need to worry about nothing being selected, since Spinners don't allow
            // this.
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends 66001 and shows the exit dialog, whose button exits. True consumes the key,
        // and other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flowManager.sendState(66001);
            Dialog dialog = DialogHelper
                    .showExitDialog(activity, -999, getTextProperties(activity).getProperty("MSG_NOTIFICATION"),
                            getTextProperties(activity).getProperty("THANK_USE_SYSTEM"), getTextProperties(activity).getProperty("EXIT_PROGRAM"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitApp();
                                }
                            }, false);
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void setFileCallback(LoginFlow.LoginFileCallback callback) {
        fileCallback = callback;
    }

    /**
     * Copies server data into PushManager, AppState and preferences. Returns true only when a
     * non-empty IP table arrives, and otherwise posts 56003 with serverMessage and returns false.
     */
    public boolean applyServerData(int type, GetServerBackData serverData) {
        PushManager pushManager = PushManager.getInstance();

        DeviceInfo.serverTime = serverData.getServerTime();

        //set server data
        String[] hosts = serverData.getHosts();
        String[] proxyHosts = serverData.getProxyHosts();
        String[] backupHost = serverData.getBackupHosts();
        pushManager.setServerIps(hosts, proxyHosts, backupHost);
        pushManager.setPrimaryHost(serverData.getPrimaryHost());
        pushManager.setSecondaryHost(serverData.getSecondaryHost());

        // Offline is set when an offline message exists, or when offline mode is on and the
        // isOnline string is not "1", since && binds before ||.
        if (serverData.getOfflineMessage() != null || AppEventDispatcher.getInstance().offlineMode && !getString(StringIds.isOnline).equals("1")) {
            AppState.store.putBoolean(ArgumentKeys.BundleKeys.OFFLINE_READ, true);
            if (serverData.getOfflineMessage() != null) {
                AppState.store.putString(ArgumentKeys.BundleKeys.OFFLINE_MESSAGE, serverData.getOfflineMessage());
            }
            AppEventDispatcher.getInstance().init(activity);
        }

        if (serverData.getPushInfo() != null) {
            AppState.store.putBoolean(ArgumentKeys.BundleKeys.PUSH_ENABLED, true);
            AppState.store.putString(ArgumentKeys.BundleKeys.PUSH_INFO, serverData.getPushInfo());
            // Push info and the SMI list each start the service manager, so it may be started
            // twice.
            ServiceManager.getInstance().start(activity);
        }

        if (serverData.getAccounts() != null) {
            String[] accounts = serverData.getAccounts().toArray(new String[serverData.getAccounts().size()]);
            AppState.store.putStringArray(ArgumentKeys.BundleKeys.ALLOW_ACCOUNTS, accounts);
        }

        if (serverData.getMenus() != null) {
            String[] menus = serverData.getMenus().toArray(new String[serverData.getMenus().size()]);
            AppState.store.putStringArray(ArgumentKeys.BundleKeys.POPUP_MENUS, menus);
        }

        //qac IP
        if (serverData.getQacIp() != null) {
            PreferenceStore pref = new PreferenceStore(ChartContext.appContext);
            pref.load();
            pref.putString("qac", serverData.getQacIp());
        }

        //SMI
        if (serverData.getSmiList() != null) {
            AppState.store.putBoolean(ArgumentKeys.BundleKeys.SMI_ENABLED, true);
            // SMI entries are joined with a trailing comma each. For example, ["a", "b"] is
            // recorded as "a,b,". An empty list records nothing but still starts the service.
            StringBuilder s = new StringBuilder();
            for (int k = 0; k < serverData.getSmiList().size(); k++) {
                s.append((String) serverData.getSmiList().get(k));
                s.append(",");
            }
            if (s.length() > 0) {
                CryptoUtil.recordEvent(activity, "NM-CORE-10001", TextUtil.normalize(String.valueOf(s)));
            }

            ServiceManager.getInstance().start(activity);
        }

        //set client ip table
        Hashtable<String, ArrayList<String>> ipTables = serverData.getIpTable();
        if (ipTables != null && ipTables.size() > 0) {
            pushManager.setIpTable(ipTables);
            // The default host is passed both to PushManager and to GlobalConfig's legacy symbol.
            if (serverData.getDefaultHost() != null) {
                String symbol = serverData.getDefaultHost();
                pushManager.setDefaultHost(symbol);
                GlobalConfig.setLegacySymbol(symbol);
            }

            PreferenceStore pref = new PreferenceStore(activity);
            pref.load();
            // isFirstRun comes from the ManualIPMode preference, default false. Event 68001 reads
            // it to decide whether the manual IP dialog opens.
            GlobalConfig.isFirstRun = pref.getBoolean("ManualIPMode", false);
            return true;
        }

        String[] obj = {serverMessage, "SERVER_NO_RETURN_ANY_IP"};
        handler.sendMessage(handler.obtainMessage(56003, obj));
        return false;
    }

    @Override
    protected void onQuoteUpdate(TelegramEvent te) {
        AppLog.log("LoginManager::notifyNetworkStatusChanged(" + te.type + "->" + te.status + ")");
        // Only the "S" channel is handled. Status 0 resets the retry count and status 1 counts
        // toward the connection failure dialog.
        if (te.type.equals("S")) {
            if (te.status == 0) {
                networkRetries = 0;
                // retryCount 100016 skips the 66000 and 56005 step and continues with 66008.
                if (GlobalConfig.retryCount != 100016) {
                    flowManager.sendState(66000);
                    handler.sendEmptyMessage(56005);
                } else {
                    handler.sendEmptyMessage(66008);
                }
            } else if (te.status == 1) {
                PushManager pushManager = PushManager.getInstance();
                // Counting from 0, twelve status-1 events raise the count to 12, and the
                // thirteenth blocks PushManager and shows the dialog.
                if (networkRetries < 12) {
                    ++networkRetries;
                } else {
                    if (networkRetries > 0) {
                        // -99 keeps the count below 12, so 111 further status-1 events pass before
                        // the dialog can be reached again.
                        networkRetries = -99;
                        pushManager.blocked = true;
                        HostInfo host = pushManager.getHost(te.type);
                        // M0 in the CAN_NOT_CONNECT text is replaced with the address of the "S"
                        // host.
                        final String message = textProperties.getProperty("CAN_NOT_CONNECT").replaceAll("M0", pushManager.getHostAddress(host.address));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showOneButtonDialog(activity, message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exitApp();
                                    }
                                }, false).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds the manual host dialog. Each section's check box and spinner are restored from
     * preferences, the test-site button collects the chosen hosts into a type-to-list table, the
     * official-site button keeps the server's hosts, and cancel exits.
     */
    public void showCustomIpDialog() {
        final PreferenceStore pref = new PreferenceStore(activity);
        pref.load();

        final PushManager pushManager = PushManager.getInstance();
        final ArrayList<Spinner> spinnerArrayList = new ArrayList<Spinner>();
        // This resource gates the market sections (HK, CN and US, live and delayed). Without it
        // those sections stay hidden and the server's hosts are used.
        final boolean IsIPSetting = activity.getResources().getBoolean(ConfigResourceIds.IsIPSetting);
        LayoutInflater li = LayoutInflater.from(activity);
        final View view = li.inflate(LayoutIds.item_custom_ip, null);
        view.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
        final ActionDialog.FinanceDialogBuilder customIpDialogBuilder = DialogHelper.createBuilder(activity);
        customIpDialogBuilder.setView(view);
        final ActionDialog customIpDialog = (ActionDialog) customIpDialogBuilder.build();
        // Not cancelable, so the user must press one of the three buttons.
        customIpDialog.setCancelable(false);

        //查詢IP
        loadIpSpinner(view, IdRes.Spinner_Query, "S", pref);

        //推播IP
        loadIpSpinner(view, IdRes.Spinner_Push, "P", pref);

        //是否使用TP
        customTPUI(view, pref);

        //是否使用OSF
        customOSFUI(view, pref);

        //港股即時
        customHKUI(view, pref, IsIPSetting);

        //港股延遲
        customDHKUI(view, pref, IsIPSetting);

        //A股即時
        customCNUI(view, pref, IsIPSetting);

        //A股延遲
        customDCNUI(view, pref, IsIPSetting);

        //美股即時
        customUSUI(view, pref, IsIPSetting);

        //美股延遲
        customDUSUI(view, pref, IsIPSetting);

        // In test mode the check box starts checked when the debug resource string is "Y" or the
        // stored flag is true. Each change is saved at once.
        if (AppState.testMode) {
            final DratetoCheckBox checkBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_NGINX_TEST_SERVER);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setStyle(0);
            String useTestNginxServer = activity.getResources().getString(StringIds.enableHttpGetFileDebugMode);
            checkBox.setChecked((useTestNginxServer.equalsIgnoreCase("Y") || (
                    pref.contains("USE_TEST_NGINX_SERVER") &&
                            pref.getBoolean("USE_TEST_NGINX_SERVER", false))));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pref.putBoolean("USE_TEST_NGINX_SERVER", isChecked);
                }
            });
        }

        //WebSocket
        customWSUI(view, pref);

        Button btn_test_site = (Button) view.findViewById(IdRes.custom_ip_button_test_site);
        Button btn_cancel = (Button) view.findViewById(IdRes.custom_ip_button_cancel);
        Button btn_offical_site = (Button) view.findViewById(IdRes.custom_ip_button_offical_site);
        btn_test_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder("目前連結環境IP資訊如下\n");
                final Hashtable<String, ArrayList<String>> cusIPs = new Hashtable<String, ArrayList<String>>();
                Spinner spinner_query = (Spinner) view.findViewById(IdRes.Spinner_Query);
                // Query and push hosts are always taken from their spinners and saved under S and
                // P.
                String sIp = (String) spinner_query.getAdapter().getItem(spinner_query.getSelectedItemPosition());
                saveManualIp(pref, "S", cusIPs, sIp);
                sb.append("QUERY:").append(sIp).append("\n");

                Spinner spinner_push = (Spinner) view.findViewById(IdRes.Spinner_Push);
                String pIp = (String) spinner_push.getAdapter().getItem(spinner_push.getSelectedItemPosition());
                saveManualIp(pref, "P", cusIPs, pIp);
                sb.append("PUSH:").append(pIp).append("\n");

                DratetoCheckBox tpCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_TP_FUNCTION);
                // TP hosts are used only when the box is enabled and checked and the spinner has
                // items.
                if (tpCheckBox.isEnabled() && tpCheckBox.isChecked()) {
                    Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_TP);
                    String tpHost;
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        tpHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        // An entry with "(TLS)" is cut before "(", so "h(TLS)" becomes "h". It is
                        // used as the TLS host, TLS is enabled and the host is saved under TLS.
                        // Other entries are saved under p.
                        if (tpHost.contains("(TLS)")) {
                            tpHost = tpHost.substring(0, tpHost.indexOf("("));
                            HostOverride.tlsHost = tpHost;
                            PushManager.getInstance().tlsEnabled = true;
                            saveManualIp(pref, "TLS", cusIPs, tpHost);
                        } else {
                            HostOverride.pHost = tpHost;
                            saveManualIp(pref, "p", cusIPs, tpHost);
                        }
                        sb.append("TP:      ").append(tpHost).append("\n");
                    }
                }

                DratetoCheckBox osfCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_OSF_FUNCTION);
                if (osfCheckBox.isEnabled() && osfCheckBox.isChecked()) {
                    Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_OSFQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        String queryHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        saveManualIp(pref, "E", cusIPs, queryHost);
                        sb.append("海期QUERY:      ").append(queryHost).append("\n");
                    }
                    Spinner spinnerPush = (Spinner) view.findViewById(IdRes.Spinner_OSFPUSH);
                    if (spinnerPush.getAdapter() != null && spinnerPush.getAdapter().getCount() > 0) {
                        String pushHost = (String) spinnerPush.getAdapter().getItem(spinnerPush.getSelectedItemPosition());
                        saveManualIp(pref, "e", cusIPs, pushHost);
                        sb.append("海期PUSH:      ").append(pushHost).append("\n");
                    }
                } else {
                    // With OSF unchecked, the server's E and e lists are copied into the table so
                    // it still holds them.
                    putHostList("E", cusIPs, pushManager.getServerIps("E"));
                    putHostList("e", cusIPs, pushManager.getServerIps("e"));
                }

                // IPB applies only to the listed broker codes or overseas mode, and it is saved
                // under IPA for one broker code and IPB otherwise. There is no fallback to server
                // hosts when it is unchecked.
                if (TradeManager.tradeInfo.getBrokerCode().equals("PSC") || PushManager.getInstance().isOverseas() || TradeManager.tradeInfo.getBrokerCode().equals("ESUN")) {
                    DratetoCheckBox ipbxCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_IPB_FUNCTION);
                    if (ipbxCheckBox.isEnabled() && ipbxCheckBox.isChecked()) {
                        Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_IPB);
                        if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                            String ipbHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                            HostOverride.ipxHost = ipbHost;
                            sb.append("IPX:      ").append(ipbHost).append("\n");
                            String keyValue = "IPB";
                            if (TradeManager.tradeInfo.getBrokerCode().equals("ESUN"))
                                keyValue = "IPA";
                            saveManualIp(pref, keyValue, cusIPs, ipbHost);
                        }
                    }
                }


                DratetoCheckBox hkCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION);
                // The HK live and delayed sections and the CN and US pairs below all follow one
                // pattern. When IsIPSetting and the box are both on, non-empty spinners are saved.
                // Otherwise the server lists for both keys are copied.
                if (IsIPSetting && hkCheckBox.isEnabled() && hkCheckBox.isChecked()) {
                    Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_HKQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        String queryHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        saveManualIp(pref, "HKQ", cusIPs, queryHost);
                        sb.append("即時港股QUERY:      ").append(queryHost).append("\n");
                    }
                    Spinner spinnerPush = (Spinner) view.findViewById(IdRes.Spinner_HKPUSH);
                    if (spinnerPush.getAdapter() != null && spinnerPush.getAdapter().getCount() > 0) {
                        String pushHost = (String) spinnerPush.getAdapter().getItem(spinnerPush.getSelectedItemPosition());
                        saveManualIp(pref, "HKP", cusIPs, pushHost);
                        sb.append("即時港股PUSH:      ").append(pushHost).append("\n");
                    }
                } else {
                    putHostList("HKQ", cusIPs, pushManager.getServerIps("HKQ"));
                    putHostList("HKP", cusIPs, pushManager.getServerIps("HKP"));
                }

                DratetoCheckBox dhkCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION_DELAY);
                if (IsIPSetting && dhkCheckBox.isEnabled() && dhkCheckBox.isChecked()) {
                    Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_DHKQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        String queryHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        saveManualIp(pref, "DHKQ", cusIPs, queryHost);
                        sb.append("延遲港股QUERY:      ").append(queryHost).append("\n");
                    }

                    Spinner spinnerPush = (Spinner) view.findViewById(IdRes.Spinner_DHKPUSH);
                    if (spinnerPush.getAdapter() != null && spinnerPush.getAdapter().getCount() > 0) {
                        String pushHost = (String) spinnerPush.getAdapter().getItem(spinnerPush.getSelectedItemPosition());
                        saveManualIp(pref, "DHKP", cusIPs, pushHost);
                        sb.append("延遲港股PUSH:      ").append(pushHost).append("\n");
                    }
                } else {
                    putHostList("DHKQ", cusIPs, pushManager.getServerIps("DHKQ"));
                    putHostList("DHKP", cusIPs, pushManager.getServerIps("DHKP"));
                }


                DratetoCheckBox cnCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION);
                if (IsIPSetting && cnCheckBox.isEnabled() && cnCheckBox.isChecked()) {
                    Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_CNQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        String queryHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        saveManualIp(pref, "SSQ", cusIPs, queryHost);
                        sb.append("即時陸股QUERY:      ").append(queryHost).append("\n");
                    }
                    Spinner spinnerPush = (Spinner) view.findViewById(IdRes.Spinner_CNPUSH);
                    if (spinnerPush.getAdapter() != null && spinnerPush.getAdapter().getCount() > 0) {
                        String pushHost = (String) spinnerPush.getAdapter().getItem(spinnerPush.getSelectedItemPosition());
                        saveManualIp(pref, "SSP", cusIPs, pushHost);
                        sb.append("即時陸股PUSH:      ").append(pushHost).append("\n");
                    }
                } else {
                    putHostList("SSQ", cusIPs, pushManager.getServerIps("SSQ"));
                    putHostList("SSP", cusIPs, pushManager.getServerIps("SSP"));
                }

                DratetoCheckBox dcnCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION_DELAY);
                if (IsIPSetting && dcnCheckBox.isEnabled() && dcnCheckBox.isChecked()) {
                    Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_DCNQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        String queryHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        saveManualIp(pref, "DSSQ", cusIPs, queryHost);
                        sb.append("延遲陸股QUERY:      ").append(queryHost).append("\n");
                    }
                    Spinner spinnerPush = (Spinner) view.findViewById(IdRes.Spinner_DCNPUSH);
                    if (spinnerPush.getAdapter() != null && spinnerPush.getAdapter().getCount() > 0) {
                        String pushHost = (String) spinnerPush.getAdapter().getItem(spinnerPush.getSelectedItemPosition());
                        saveManualIp(pref, "DSSP", cusIPs, pushHost);
                        sb.append("延遲陸股PUSH:      ").append(pushHost).append("\n");
                    }
                } else {
                    putHostList("DSSQ", cusIPs, pushManager.getServerIps("DSSQ"));
                    putHostList("DSSP", cusIPs, pushManager.getServerIps("DSSP"));
                }

                DratetoCheckBox usCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION);
                if (IsIPSetting && usCheckBox.isEnabled() && usCheckBox.isChecked()) {
                    Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_USQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        String queryHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        saveManualIp(pref, "USQ", cusIPs, queryHost);
                        sb.append("即時美股QUERY:      ").append(queryHost).append("\n");
                    }
                    Spinner spinnerPush = (Spinner) view.findViewById(IdRes.Spinner_USPUSH);
                    if (spinnerPush.getAdapter() != null && spinnerPush.getAdapter().getCount() > 0) {
                        String pushHost = (String) spinnerPush.getAdapter().getItem(spinnerPush.getSelectedItemPosition());
                        saveManualIp(pref, "USP", cusIPs, pushHost);
                        sb.append("即時美股PUSH:      ").append(pushHost).append("\n");
                    }
                } else {
                    putHostList("USQ", cusIPs, pushManager.getServerIps("USQ"));
                    putHostList("USP", cusIPs, pushManager.getServerIps("USP"));
                }

                DratetoCheckBox dusCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION_DELAY);
                if (IsIPSetting && dusCheckBox.isEnabled() && dusCheckBox.isChecked()) {
                    Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_DUSQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        String queryHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        saveManualIp(pref, "DUSQ", cusIPs, queryHost);
                        sb.append("延遲美股QUERY:      ").append(queryHost).append("\n");
                    }
                    Spinner spinnerPush = (Spinner) view.findViewById(IdRes.Spinner_DUSPUSH);
                    if (spinnerPush.getAdapter() != null && spinnerPush.getAdapter().getCount() > 0) {
                        String pushHost = (String) spinnerPush.getAdapter().getItem(spinnerPush.getSelectedItemPosition());
                        saveManualIp(pref, "DUSP", cusIPs, pushHost);
                        sb.append("延遲美股PUSH:      ").append(pushHost).append("\n");
                    }
                } else {
                    putHostList("DUSQ", cusIPs, pushManager.getServerIps("DUSQ"));
                    putHostList("DUSP", cusIPs, pushManager.getServerIps("DUSP"));
                }

                // WebSocket has no fallback. When it is unchecked, no ws entry is added to the
                // table.
                DratetoCheckBox wsCheckBox = (DratetoCheckBox) view.findViewById(IdRes.CHECK_WS_FUNCTION);
                if (wsCheckBox.isEnabled() && wsCheckBox.isChecked()) {
                    Spinner spinner = (Spinner) view.findViewById(IdRes.Spinner_WS);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        String wsHost = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        saveManualIp(pref, "ws", cusIPs, wsHost);
                        sb.append("WS:      ").append(wsHost).append("\n");
                    }
                }

                // TLS and Proxy server lists are always copied when present, whatever the check
                // boxes say.
                String[] tlsArr = pushManager.getServerIps("TLS");
                if (tlsArr != null && tlsArr.length > 0) {
                    putHostList("TLS", cusIPs, tlsArr);
                }

                if (pushManager.getServerIps("Proxy") != null && pushManager.getServerIps("Proxy").length > 0) {
                    putHostList("Proxy", cusIPs, pushManager.getServerIps("Proxy"));
                }

                Dialog dialog = DialogHelper.showDebugDialog(activity, String.valueOf(sb),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceStore pref = new PreferenceStore(activity);
                                pref.load();
                                // The ShowDebug preference, defaulting to the current level, is
                                // assigned to AppLog.logLevel. Any value above 0 raises every
                                // debug level to 3 before the flow continues with 66006.
                                if ((AppLog.logLevel = pref.getInt("ShowDebug", AppLog.logLevel)) > 0) {
                                    TradeManager.serverConfig.setDebugLevel(3);
                                    LoginFlow.LogConfig.setLogLevel(3);
                                    AppLog.logLevel = 3;
                                    PushManager.getInstance().debugEnabled = true;
                                    DebugLog.setLevel(3);
                                }

                                flowManager.sendState(66006);
                                dialog.dismiss();
                            }
                        });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        exitApp();
                    }
                });
                // The dialog can only be closed through its button. The cancel listener exits if
                // the dialog is ever cancelled in code.
                dialog.setCancelable(false);
                dialog.show();
                // The chosen table is applied as soon as the summary appears, before the user
                // confirms it.
                pushManager.updateIpList(cusIPs);
                customIpDialog.dismiss();

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customIpDialog.dismiss();
                exitApp();
            }
        });
        btn_offical_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the first-run flag and, in test mode, the test server flag, then
                // continues with 66006. updateIpList is not called, so the server's hosts stay in
                // use.
                GlobalConfig.isFirstRun = false;
                if (AppState.testMode) {
                    pref.putBoolean("USE_TEST_NGINX_SERVER", false);
                }
                String editTextValue = "即將連線正式環境。";
                Toast.makeText(activity, editTextValue, Toast.LENGTH_LONG).show();
                flowManager.sendState(66006);
                customIpDialog.dismiss();
            }
        });
        customIpDialog.show();
    }

    /**
     * The TP section is visible only while its box is checked. Each change is saved as ManualIpTP,
     * and the spinner uses lowercase type "p", so manual TLS hosts come first.
     */
    private void customTPUI(final View view, final PreferenceStore pref){
        //TP-Function
        if (pref.getBoolean("ManualIpTP", false)) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_TP_FUNCTION)).setChecked(true);
            (view.findViewById(IdRes.section_tp)).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_TP_FUNCTION)).setChecked(false);
            (view.findViewById(IdRes.section_tp)).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_TP_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putBoolean("ManualIpTP", isChecked);
                if (isChecked) {
                    (view.findViewById(IdRes.section_tp)).setVisibility(View.VISIBLE);
                } else {
                    (view.findViewById(IdRes.section_tp)).setVisibility(View.GONE);
                }
            }
        });
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_TP_FUNCTION)).setStyle(0);
        //TP-SPINNER
        loadIpSpinner(view, IdRes.Spinner_TP, "p", pref);
    }

    /**
     * Restores the OSF section and its two spinners. For the listed broker codes or overseas mode
     * it also sets up the IPB section, whose spinner reads the IPA or IPB preference keys.
     */
    private void customOSFUI(final View view, final PreferenceStore pref){
        //OSF-Function
        if (pref.getBoolean("ManualIpOSF", false)) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_OSF_FUNCTION)).setChecked(true);
            (view.findViewById(IdRes.section_osf)).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_OSF_FUNCTION)).setChecked(false);
            (view.findViewById(IdRes.section_osf)).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_OSF_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putBoolean("ManualIpOSF", isChecked);
                if (isChecked) {
                    (view.findViewById(IdRes.section_osf)).setVisibility(View.VISIBLE);
                } else {
                    (view.findViewById(IdRes.section_osf)).setVisibility(View.GONE);
                }
            }
        });
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_OSF_FUNCTION)).setStyle(0);
        //OSF-SPINNER
        loadIpSpinner(view, IdRes.Spinner_OSFQUERY, "E", pref);
        loadIpSpinner(view, IdRes.Spinner_OSFPUSH, "e", pref);

        //IPB
        if (TradeManager.tradeInfo.getBrokerCode().equals("PSC") || PushManager.getInstance().isOverseas()|| TradeManager.tradeInfo.getBrokerCode().equals("ESUN")) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_IPB_FUNCTION)).setVisibility(View.VISIBLE);
            if (pref.getBoolean("ManualIpIPX", false)) {
                ((DratetoCheckBox) view.findViewById(IdRes.CHECK_IPB_FUNCTION)).setChecked(true);
                (view.findViewById(IdRes.section_ipb)).setVisibility(View.VISIBLE);
            } else {
                ((DratetoCheckBox) view.findViewById(IdRes.CHECK_IPB_FUNCTION)).setChecked(false);
                (view.findViewById(IdRes.section_ipb)).setVisibility(View.GONE);
            }
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_IPB_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pref.putBoolean("ManualIpIPX", isChecked);
                    if (isChecked) {
                        (view.findViewById(IdRes.section_ipb)).setVisibility(View.VISIBLE);
                    } else {
                        (view.findViewById(IdRes.section_ipb)).setVisibility(View.GONE);
                    }
                }
            });
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_IPB_FUNCTION)).setStyle(0);
            String type = "IPB";
            if (TradeManager.tradeInfo.getBrokerCode().equals("ESUN"))
                type = "IPA";
            String manualIp = pref.getString("ManualIP_" + type, null);
            String lastUseIp = pref.getString("ManualLastIP_" + type, "");
            ArrayList spinnerIps = new ArrayList();
            // Only a null preference falls back to server IPs. An empty stored string gives one
            // empty entry.
            if (manualIp == null) {
                String[] arrIp = PushManager.getInstance().getServerIps(type);
                Collections.addAll(spinnerIps, arrIp);
            } else {
                String[] ipArr = manualIp.split(",");
                spinnerIps = new ArrayList();
                Collections.addAll(spinnerIps, ipArr);
            }
            int ipIndex = findSelectedIndex(lastUseIp, spinnerIps);
            setupSpinner(view, IdRes.Spinner_IPB, spinnerIps, ipIndex);
        }
    }

    /**
     * The live HK box and section are shown only when IsIPSetting is true and ManualIpHK is set.
     * Checking it unchecks the delayed box, whose listener then stores false for ManualIpHKDelay.
     */
    private void customHKUI(final View view, final PreferenceStore pref, boolean IsIPSetting){
        //港股即時-Function
        if (IsIPSetting && pref.getBoolean("ManualIpHK", false)) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION)).setChecked(true);
            (view.findViewById(IdRes.CHECK_HK_FUNCTION)).setVisibility(View.VISIBLE);
            (view.findViewById(IdRes.section_hk)).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION)).setChecked(false);
            (view.findViewById(IdRes.CHECK_HK_FUNCTION)).setVisibility(View.GONE);
            (view.findViewById(IdRes.section_hk)).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putBoolean("ManualIpHK", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
                    (view.findViewById(IdRes.section_hk)).setVisibility(View.VISIBLE);
                } else {
                    (view.findViewById(IdRes.section_hk)).setVisibility(View.GONE);
                }
            }
        });
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION)).setStyle(0);
        //港股即時-SPINNER
        loadIpSpinner(view, IdRes.Spinner_HKQUERY, "HKQ", pref);
        loadIpSpinner(view, IdRes.Spinner_HKPUSH, "HKP", pref);
    }

    /**
     * Must run after customHKUI because it reads the live box's state. The delayed box starts
     * checked only when ManualIpHKDelay is true and the live box was restored as checked.
     */
    private void customDHKUI(final View view, final PreferenceStore pref, boolean IsIPSetting){
        //港股延遲-Function
        if (IsIPSetting && pref.getBoolean("ManualIpHKDelay", false) && ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION)).isChecked()) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION_DELAY)).setChecked(true);
            (view.findViewById(IdRes.CHECK_HK_FUNCTION_DELAY)).setVisibility(View.VISIBLE);
            (view.findViewById(IdRes.section_hk_delay)).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
            (view.findViewById(IdRes.CHECK_HK_FUNCTION_DELAY)).setVisibility(View.GONE);
            (view.findViewById(IdRes.section_hk_delay)).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putBoolean("ManualIpHKDelay", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION)).setChecked(false);
                    (view.findViewById(IdRes.section_hk_delay)).setVisibility(View.VISIBLE);
                } else {
                    (view.findViewById(IdRes.section_hk_delay)).setVisibility(View.GONE);
                }
            }
        });
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_HK_FUNCTION_DELAY)).setStyle(0);
        //港股延遲-SPINNER
        loadIpSpinner(view, IdRes.Spinner_DHKQUERY, "DHKQ", pref);
        loadIpSpinner(view, IdRes.Spinner_DHKPUSH, "DHKP", pref);
    }

    /**
     * Same pattern as the HK live section, for the SSQ and SSP types. Checking it unchecks the
     * delayed CN box.
     */
    private void customCNUI(final View view, final PreferenceStore pref, boolean IsIPSetting){
        //陸股即時-Function
        if (IsIPSetting && pref.getBoolean("ManualIpCN", false)) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION)).setChecked(true);
            (view.findViewById(IdRes.section_cn)).setVisibility(View.VISIBLE);
            (view.findViewById(IdRes.CHECK_CN_FUNCTION)).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION)).setChecked(false);
            (view.findViewById(IdRes.section_cn)).setVisibility(View.GONE);
            (view.findViewById(IdRes.CHECK_CN_FUNCTION)).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putBoolean("ManualIpCN", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION_DELAY)).setChecked(false);
                    (view.findViewById(IdRes.section_cn)).setVisibility(View.VISIBLE);
                } else {
                    (view.findViewById(IdRes.section_cn)).setVisibility(View.GONE);
                }
            }
        });
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION)).setStyle(0);
        //陸股即時-SPINNER
        loadIpSpinner(view, IdRes.Spinner_CNQUERY, "SSQ", pref);
        loadIpSpinner(view, IdRes.Spinner_CNPUSH, "SSP", pref);
    }

    /**
     * Must run after customCNUI because it reads the live CN box. Checking the delayed box
     * unchecks the live one and stores false for ManualIpCN.
     */
    private void customDCNUI(final View view, final PreferenceStore pref, boolean IsIPSetting){
        //陸股延遲-Function
        if (IsIPSetting && pref.getBoolean("ManualIpCNDelay", false) && ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION)).isChecked()) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION_DELAY)).setChecked(true);
            (view.findViewById(IdRes.CHECK_CN_FUNCTION_DELAY)).setVisibility(View.VISIBLE);
            (view.findViewById(IdRes.section_cn_delay)).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION_DELAY)).setChecked(false);
            (view.findViewById(IdRes.CHECK_CN_FUNCTION_DELAY)).setVisibility(View.GONE);
            (view.findViewById(IdRes.section_cn_delay)).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putBoolean("ManualIpCNDelay", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION)).setChecked(false);
                    (view.findViewById(IdRes.section_cn_delay)).setVisibility(View.VISIBLE);
                } else {
                    (view.findViewById(IdRes.section_cn_delay)).setVisibility(View.GONE);
                }
            }
        });
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_CN_FUNCTION_DELAY)).setStyle(0);
        //陸股延遲-SPINNER
        loadIpSpinner(view, IdRes.Spinner_DCNQUERY, "DSSQ", pref);
        loadIpSpinner(view, IdRes.Spinner_DCNPUSH, "DSSP", pref);
    }

    /**
     * Same pattern as the HK live section, for the USQ and USP types. Checking it unchecks the
     * delayed US box.
     */
    private void customUSUI(final View view, final PreferenceStore pref, boolean IsIPSetting){
        //美股即時-Function
        if (IsIPSetting && pref.getBoolean("ManualIpUS", false)) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION)).setChecked(true);
            (view.findViewById(IdRes.CHECK_US_FUNCTION)).setVisibility(View.VISIBLE);
            (view.findViewById(IdRes.section_us)).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION)).setChecked(false);
            (view.findViewById(IdRes.CHECK_US_FUNCTION)).setVisibility(View.GONE);
            (view.findViewById(IdRes.section_us)).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putBoolean("ManualIpUS", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION_DELAY)).setChecked(false);
                    (view.findViewById(IdRes.section_us)).setVisibility(View.VISIBLE);
                } else {
                    (view.findViewById(IdRes.section_us)).setVisibility(View.GONE);
                }
            }
        });
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION)).setStyle(0);
        //美股即時-SPINNER
        loadIpSpinner(view, IdRes.Spinner_USQUERY, "USQ", pref);
        loadIpSpinner(view, IdRes.Spinner_USPUSH, "USP", pref);
    }

    /**
     * Must run after customUSUI because it reads the live US box. Checking the delayed box
     * unchecks the live one and stores false for ManualIpUS.
     */
    private void customDUSUI(final View view, final PreferenceStore pref, boolean IsIPSetting){
        //美股延遲-Function
        if (IsIPSetting && pref.getBoolean("ManualIpUSDelay", false) && ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION)).isChecked()) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION_DELAY)).setChecked(true);
            (view.findViewById(IdRes.CHECK_US_FUNCTION_DELAY)).setVisibility(View.VISIBLE);
            (view.findViewById(IdRes.section_us_delay)).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION_DELAY)).setChecked(false);
            (view.findViewById(IdRes.CHECK_US_FUNCTION_DELAY)).setVisibility(View.GONE);
            (view.findViewById(IdRes.section_us_delay)).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putBoolean("ManualIpUSDelay", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION)).setChecked(false);
                    (view.findViewById(IdRes.section_us_delay)).setVisibility(View.VISIBLE);
                } else {
                    (view.findViewById(IdRes.section_us_delay)).setVisibility(View.GONE);
                }
            }
        });
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_US_FUNCTION_DELAY)).setStyle(0);
        //美股延遲-SPINNER
        loadIpSpinner(view, IdRes.Spinner_DUSQUERY, "DUSQ", pref);
        loadIpSpinner(view, IdRes.Spinner_DUSPUSH, "DUSP", pref);
    }

    /**
     * The WebSocket spinner uses the manual ManualIP_ws list when present. Otherwise it uses the
     * server's ws IPs, but only once the session is loaded.
     */
    private void customWSUI(final View view, final PreferenceStore pref){
        //WS-Function
        if (pref.getBoolean("ManualIpWS", false)) {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_WS_FUNCTION)).setChecked(true);
            (view.findViewById(IdRes.section_ws)).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) view.findViewById(IdRes.CHECK_WS_FUNCTION)).setChecked(false);
            (view.findViewById(IdRes.section_ws)).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_WS_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putBoolean("ManualIpWS", isChecked);
                if (isChecked) {
                    (view.findViewById(IdRes.section_ws)).setVisibility(View.VISIBLE);
                } else {
                    (view.findViewById(IdRes.section_ws)).setVisibility(View.GONE);
                }
            }
        });
        ((DratetoCheckBox) view.findViewById(IdRes.CHECK_WS_FUNCTION)).setStyle(0);
        String manualIp = pref.getString("ManualIP_ws", null);
        String lastUseIp = pref.getString("ManualLastIP_ws", "");
        if (manualIp == null) {
            // Before the session is loaded the spinner gets no adapter, and the test-site button
            // then skips WS because of its adapter check.
            if (SessionInfo.getInstance().isLoaded()) {
                ArrayList spinnerIps = new ArrayList();
                String[] arrIp = PushManager.getInstance().getServerIps("ws");
                Collections.addAll(spinnerIps, arrIp);
                int ipIndex = findSelectedIndex(lastUseIp, spinnerIps);
                setupSpinner(view, IdRes.Spinner_WS, spinnerIps, ipIndex);
            }
        } else {
            String[] ipArr = manualIp.split(",");
            ArrayList spinnerIps = new ArrayList();
            Collections.addAll(spinnerIps, ipArr);
            int ipIndex = findSelectedIndex(lastUseIp, spinnerIps);
            setupSpinner(view, IdRes.Spinner_WS, spinnerIps, ipIndex);
        }
    }

    /**
     * Runs on the thread started in onCreate. It fetches the id, copies DeviceInfo.imei into the
     * flow settings and wakes one thread waiting in event 66018.
     */
    private class AdvertiseIdWorker implements Runnable {
        @Override
        public void run() {
            NetworkUtil.fetchAdvertisingId(activity);
            FlowSettings settings = FlowManager.getInstance().getSettings();
            String imei = DeviceInfo.imei;
            // The settings are updated before notify, so the woken flow sees the new id, or ""
            // when none was set.
            settings.imei = imei == null ? "" : imei;
            synchronized (waitLock) {
                waitLock.notify();
            }
        }
    }
}
