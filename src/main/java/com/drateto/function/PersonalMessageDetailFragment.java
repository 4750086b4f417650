/*
 * Shows one personal message as HTML in a WebView and removes that message from the stored push
 * data once it has been fetched. onCreate reads the message keys from config, onCreateView builds
 * the action bar, the notification-setting row and the WebView, and onActivityCreated sends the
 * detail request, using the V2 query in simulated mode and the V1 telegram otherwise. Network
 * callbacks and page events post to messageHandler, which loads the HTML or opens a stock action
 * menu. webContent is shared by the handler, the view and onSaveInstanceState, so the last page
 * can be shown again after the fragment is recreated.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.service.ServiceManager;
import com.drateto.function.object.AppState;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.LoginChecker;
import com.drateto.loginflow.LoginHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.menu.StockMenuDialog;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class PersonalMessageDetailFragment extends BaseFragment implements UrlWebViewClient.PageEventListener {
    private View detailView;
    private View titleView;

    private DratetoWebView webView;

    private String actType;
    private String serialNo;
    private String baseUrl;
    private String webContent;

    private boolean loggedIn = true;
    private boolean backToMessageList;

    private float heightScale;
    private String pushDataKey;

    private UrlWebViewClient webViewClient;

    /**
     * Dispatches work from the network and page callbacks: what 0 carries the page HTML, and what
     * 1 carries the STKItem from a tapped link. The Handler is bound to the Looper of the thread
     * that creates the fragment, so the WebView and dialogs are touched from that thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //load web data
                    webContent = (String) msg.obj;

                    // A null reply becomes "" so the WebView gets valid data and
                    // onSaveInstanceState stores a string.
                    if (webContent == null) {
                        webContent = "";
                    }

                    // baseUrl points at the app's files directory, so relative links and resources
                    // in the HTML resolve against it.
                    webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "utf-8", "root");
                    return true;
                case 1:
                    // stock item from a clicked link
                    final STKItem stkItem = (STKItem) msg.obj;

                    // An item that is missing, carries an error, or has no name or type cannot
                    // fill the menu, so an alert is shown instead.
                    if (stkItem == null || stkItem.errorMessage != null
                            || stkItem.name == null
                            || stkItem.type == null) {

                        String message;
                        // The item's own error text is preferred; the generic ERROR_ITEM text is
                        // used only when there is none.
                        if (stkItem == null || stkItem.errorMessage == null) {
                            message = textProperties.getProperty("ERROR_ITEM");
                        } else {
                            message = stkItem.errorMessage;
                        }

                        DialogHelper.INSTANCE.createAlert(activity, message).show();
                    } else {
                        String[] action = new String[]{stkItem.code, stkItem.market, stkItem.name};
                        final boolean isTradable = TradeManager.tradeAction.canTrade(stkItem);
                        final StockMenuDialog menu = new StockMenuDialog(activity, action, isTradable);
                        menu.setHeightScale(heightScale);

                        StockActionMenu sam = new StockActionMenu(activity, host, detailView);

                        if (!loggedIn) {
                            sam.setLoggedIn(false);
                        }

                        // Tradable items get two extra buttons that call startTrade with action 2
                        // or 3, and each button closes the menu after starting the trade.
                        if (isTradable) {
                            //該檔股票有交易按鈕
                            sam.bindWithTrade(menu, stkItem.market, stkItem.code, stkItem.name,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TradeManager.tradeAction.startTrade(activity, stkItem, 2, stkItem.productType, false);

                                            menu.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TradeManager.tradeAction.startTrade(activity, stkItem, 3, stkItem.productType, false);

                                            menu.dismiss();
                                        }
                                    });
                        } else {
                            sam.bind(menu, stkItem.market, stkItem.code, stkItem.name);
                        }

                        menu.showMenu();
                    }
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onFunctionEvent(String name, Bundle bundle) {
        sendEvent(name, bundle);
    }

    @Override
    public void onActivityCreated(Bundle saveBundle) {
        super.onActivityCreated(saveBundle);

        if (GlobalConfig.isSimulatedMode()) {
            requestMessageListV2();
        } else {
            requestMessageListV1();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        actType = config.getString("Act");
        serialNo = config.getString("Sn");
        loggedIn = config.getBoolean("isLogin", true);
        backToMessageList = config.getBoolean("BackToMessageList", false);
        // A pushed message names its stock; the stock's unread pushes are kept under that code.
        pushDataKey = config.getString("ITEM_CODE");

        // Trailing slash matters: without it the last path segment would be treated as a file name
        // when relative URLs resolve.
        baseUrl = "file://" + activity.getFilesDir().getPath() + "/";

        // Restores the HTML kept by onSaveInstanceState under "WebContent", so a recreated view can show the page
        // before a new reply arrives.
        if (bundle == null) {
            webContent = "";
        } else {
            webContent = bundle.getString("WebContent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GlobalConfig.enableAnimation = false;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().
                getDefaultDisplay().getMetrics(dm);

        // Screen height in inches divided by three, used to size the stock menu. Example: 1920 px
        // at density 3 gives 1920 / 480 = 4 inches, so heightScale is about 1.33.
        heightScale = (float) dm.heightPixels / (160 * dm.density) / 3;

        // actionbar
        getActionBar().show();
        host.resetActionBar();

        if (loggedIn) {
            host.setMenuEnabled(false);
        } else {
            host.setMenuEnabled(false);
        }

        textProperties = PropertyLoader.getProperties(activity);

        View actionBar = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

        titleView = actionBar.findViewById(IdRes.actionbar_title);

        View left = actionBar.findViewById(IdRes.actionbar_left);
        ((DratetoActionBarButton) left).setText(textProperties.getProperty("BACK", ""));

        View right = actionBar.findViewById(IdRes.actionbar_right);
        // The right button is hidden by default and only shown below, as an exit button, when the
        // user is not logged in.
        right.setVisibility(View.INVISIBLE);

        ((DratetoTextView) titleView).setText(textProperties.getProperty("PERSONAL_MESSAGE_TITLE", ""));
        ((DratetoTextView) titleView).setTextSize(ViewUtil.dpToPx(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        if (!loggedIn) {
            if (right != null) {
                right.setVisibility(View.VISIBLE);

                if (GlobalConfig.buildNumber == 3) {
                    ((Button) right).setText(textProperties.getProperty("EXIT", ""));
                } else {
                    ((DratetoActionBarButton) right).setText(textProperties.getProperty("EXIT", ""));
                }

                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit tears down the whole app: it releases event listeners, stops
                        // services, optionally starts OnFinishService in full-screen mode,
                        // finishes the activity and then ends the process.
                        AppEventDispatcher.getInstance().release();

                        ServiceManager.getInstance().stop();

                        if (GlobalConfig.isFullScreen) {
                            activity.startService(new Intent(activity, OnFinishService.class));
                        }

                        activity.finish();
                        System.exit(0);
                    }
                });
            }
        }

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which is needed for the custom view set on the next
        // line to appear.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBar);

        detailView = inflater.inflate(LayoutIds.fragment_personal_message_detail, container, false);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (detailView.findViewById(IdRes.notification_setting)).getLayoutParams();

        params.leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        params.rightMargin = (int) ViewUtil.dpToPx(activity, 5);
        params.bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
        params.topMargin = (int) ViewUtil.dpToPx(activity, 5);

        detailView.findViewById(IdRes.notification_setting).setLayoutParams(params);

        detailView.findViewById(IdRes.notification_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                sendEvent("PushMessageSetting", bundle);
            }
        });

        //notification patent
        detailView.findViewById(IdRes.notification_patent_layout).setBackgroundColor(ColorUtil.resolve(ThemeColors.patentBackground));

        TextView notificationPatent = (TextView) detailView.findViewById(IdRes.notification_patent_text);
        notificationPatent.setText(getTextProperties(activity).getProperty("PERSONAL_MESSAGE_PATENT", ""));
        notificationPatent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));

        //notification setting
        detailView.findViewById(IdRes.notification_setting_layout).setBackgroundResource(ColorUtil.resolve(ThemeColors.settingBackground));


        TextView notificationSetting = (TextView) detailView.findViewById(IdRes.notification_setting_text);
        notificationSetting.setText(getTextProperties(activity).getProperty("PERSONAL_MESSAGE_NOTIFICATION", ""));
        notificationSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

        //notification set image
        Drawable drawableNotification;
        if (Build.VERSION.SDK_INT > 21) {
            drawableNotification = activity.getResources().getDrawable(DrawableRes.btn_actionbar_setting, null);
        } else {
            drawableNotification = activity.getResources().getDrawable(DrawableRes.btn_actionbar_setting);
        }

        if (drawableNotification != null) {
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to 30 dp
            // square first.
            drawableNotification.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 30), (int) ViewUtil.dpToPx(activity, 30));

            notificationSetting.setCompoundDrawables(drawableNotification, null, null, null);
        }

        //web view
        webView = (DratetoWebView) detailView.findViewById(IdRes.webView);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);        //support zoom
        settings.setBuiltInZoomControls(false);//set builtin zoom control

        webView.setBackgroundColor(Color.BLACK);
        // The client reports link taps and stock items back through onUrlClick and onStockItem,
        // because this fragment registers itself as the page event listener.
        webViewClient = new UrlWebViewClient(activity, host, textProperties);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        webViewClient.setDensity(metrics.density);
        webViewClient.setPageEventListener(this);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "utf-8", "root");

        return detailView;
    }

    @Override
    public void onUrlClick(String[] clickEvent, String actTitle) {
        if (true == clickEvent[1].equalsIgnoreCase("2")
                || true == clickEvent[1].equalsIgnoreCase("3")) {
            if (GlobalConfig.buildNumber == 3) {
                ((TextView) titleView).setText(actTitle);
            } else {
                ((DratetoTextView) titleView).setText(actTitle);
            }
        }

        loadUrlAfterCheck(clickEvent[3]);
    }

    /**
     * Opens a URL, but first asks the user to confirm when charges may apply. The prompt appears
     * only when the link is not marked free, the login type is neither 0 nor 5, and Wi-Fi is not
     * the active network. OK loads the page; Cancel only closes the dialog.
     */
    private void loadUrlAfterCheck(String url) {
        final String targetUrl;

        int freeVerifyChanged;

        // a "free;" prefix marks a link that needs no charge prompt
        if (url.length() > 5 && url.indexOf("free;") > -1) {
            url = url.substring(url.indexOf("free;") + 5);
            freeVerifyChanged = 1;
        } else {
            freeVerifyChanged = 0;
        }

        // Copied into a final variable so the dialog's OK listener can capture it.
        targetUrl = url;

        int loginType = LoginChecker.getLoginType();

        if (1 != freeVerifyChanged && 0 != loginType && 5 != loginType && !isWifiConnected()) {
            //  Wi-Fi未開啟時提示
            DialogHelper.INSTANCE.createConfirm(
                    activity,
                    android.R.drawable.ic_dialog_alert,
                    textProperties.getProperty("MSG_NOTIFICATION"),
                    textProperties.getProperty("TO_SAY_CHARGE"),
                    textProperties.getProperty("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            webView.loadUrl(targetUrl);
                        }
                    },
                    textProperties.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    true
            ).show();
        } else {
            webView.loadUrl(targetUrl);
        }
    }

    /**
     * True only when there is an active network and it is Wi-Fi; with no active network it returns
     * false, so the charge prompt is shown.
     */
    private boolean isWifiConnected() {
        boolean bIsWifiConnected = false;

        ConnectivityManager connectivityManager =
                ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo != null && ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
            bIsWifiConnected = true;
        }

        return bIsWifiConnected;
    }


    /**
     * Links the host's progress indicator to page loading: it is shown while a page is below 100%
     * and dismissed when loading completes. Successful replies rely on this to hide the progress
     * indicator.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                host.showProgress();
            } else if (newProgress >= 100) {
                host.dismissProgress();
            }

            super.onProgressChanged(view, newProgress);
        }

    }

    public void requestMessageListV1() {
        // A negative packet id means the send failed at once, and it is reported after the call.
        // Otherwise exactly one of onResponse or onTimeout follows.
        int returnPacketID = PublishTelegram.getInstance().send(
                "S",
                RequestBuilder.getInstance().buildNoticeRequest(
                        GlobalConfig.account,
                        actType,
                        serialNo),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        switch (response.gatewayCode) {
                            case 0:
                                // The reply counts as a success only when both the gateway code
                                // and the server code are 0. Any other pair shows the server's
                                // message and hides the progress indicator.
                                switch (response.serverCode) {
                                    case 0://success
                                        // The raw content is turned into text and then decoded
                                        // before it is handed to the handler as HTML.
                                        String result = PropertyLoader.toText(response.content);
                                        result = PropertyLoader.decodeContent(result);

                                        messageHandler.obtainMessage(0, result).sendToTarget();

                                        /**
                                         * 移除PUSH DATA中目前閱讀的推播
                                         *
                                         * **/
                                        Bundle pushData = AppState.data.getBundle("PUSH_DATA");

                                        // PUSH_DATA keeps, under each stock code, a list of unread
                                        // pushes. Only the first entry whose TYPE equals actType
                                        // is removed, so duplicate entries of the same type stay
                                        // until later reads.
                                        if (pushData != null && pushData.containsKey(pushDataKey)) {
                                            ArrayList<Bundle> tmpList = pushData.getParcelableArrayList(pushDataKey);

                                            for (int i = 0; i < tmpList.size(); i++) {
                                                Bundle temp = tmpList.get(i);

                                                if (temp.getString("TYPE").equals(actType)) {
                                                    tmpList.remove(i);
                                                    break;
                                                }
                                            }
                                        }

                                        break;
                                    default:
                                        ToastUtil.show(activity, response.message);
                                        host.dismissProgress();
                                        break;
                                }
                                break;
                            default:
                                ToastUtil.show(activity, response.message);
                                host.dismissProgress();
                                break;
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgress();
                    }
                });

        if (returnPacketID < 0) {
            ToastUtil.show(activity, getResourceText(returnPacketID));
            host.dismissProgress();
        }
    }

    public void requestMessageListV2() {
        // Sends a query carrying serialNo and the login token. The reply carries its own result
        // code inside the data, and it is checked along with the transport codes.
        int returnPacketID = PublishTelegram.getInstance().sendQuery(
                RequestBuilder.getInstance().buildNoticeDetailRequest(
                        serialNo,
                        LoginHelper.token),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        String resultCode = ParserTelegram.parseResultCode(response.data);

                        if (response.gatewayCode == 0
                                && response.serverCode == 0
                                && resultCode.equals("000")) {
                            String result = ParserTelegram.parseContent(response.data);
                            messageHandler.obtainMessage(0, result).sendToTarget();

                            /**
                             * 移除PUSH DATA中目前閱讀的推播
                             *
                             * **/
                            Bundle pushData = AppState.data.getBundle("PUSH_DATA");

                            if (pushData != null && pushData.containsKey(pushDataKey)) {
                                ArrayList<Bundle> tmpList = pushData.getParcelableArrayList(pushDataKey);

                                for (int i = 0; i < tmpList.size(); i++) {
                                    Bundle temp = tmpList.get(i);

                                    if (temp.getString("TYPE").equals(actType)) {
                                        tmpList.remove(i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Result code "005" ends the request without a toast, but the progress
                            // indicator is still hidden.
                            if (!resultCode.equals("005")) {
                                ToastUtil.show(activity, response.message);
                            }

                            host.dismissProgress();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgress();
                    }
                });

        if (returnPacketID < 0) {
            ToastUtil.show(activity, getResourceText(returnPacketID));
            host.dismissProgress();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same key that onCreate reads when restoring.
        outState.putString("WebContent", webContent);
    }

    @Override
    public void onStockItem(STKItem stkItem) {
        // Sent through the handler so that the alert or menu is built on the handler's thread
        // rather than in the WebView client's callback.
        messageHandler.obtainMessage(1, stkItem).sendToTarget();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // A user who is not logged in simply gets the activity's normal back behavior. Logged-in
        // users return to the message list, by event when the app mode is below 3 or when this
        // page was opened from the list, and by popping the back stack otherwise.
        if (!loggedIn) {
            activity.onBackPressed();
        } else {
            if (GlobalConfig.getAppMode() < 3 || true == backToMessageList) {
                Bundle bundle = new Bundle();
                // BackToMessageList is passed as true so that the list screen knows the user is
                // returning from a detail page. Act carries the current message type along with
                // it.
                bundle.putBoolean("Back", false);
                bundle.putString("Act", actType);
                bundle.putBoolean("BackToMessageList", true);
                sendEvent("PersonalMessageList", bundle);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public String getErrorText(int response) {
        return getResourceText(response);
    }
}
