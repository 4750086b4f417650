/*
 * Shows a web page under a simple action bar and treats any navigation to a URL containing '$' as
 * an app command instead of loading it. handleCommand splits the text after '$' into a name and
 * comma-separated arguments. $STOCK queries a stock over the telegram network and posts the first
 * result to itemHandler, which opens a stock dialog with an action menu. $UPPAGE goes back, $INFO
 * shows a dialog, and $URL opens an address either through a "ShowWebUrl" event or in this web
 * view. Logged-in users who are off Wi-Fi must first confirm, unless the address carries a "free;"
 * marker.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.drateto.function.util.BaseWebViewClient;
import com.drateto.loginflow.LoginChecker;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.StockDialog;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class CooperationAreaDetail extends BaseFragment {

    private DratetoWebView webView;
    /**
     * Computed in onCreateView and handed to every StockDialog.
     */
    private float screenScale;
    /**
     * Read only in the handler below; while true, the menu's dismiss setting is left as it is.
     */
    private boolean autoDismiss = true;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. The $STOCK callback posts message 1 here, and the dialog work runs on that
     * thread.
     */
    private Handler itemHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final STKItem item = (STKItem) msg.obj;
                    // Three outcomes: a server error message is shown as is; a null item, or one
                    // missing its market or stock type, gets the generic ERROR_ITEM text; only a
                    // complete item reaches the dialog.
                    if (item == null || (item.errorMessage != null) || item.marketType == null || item.stockType == null) {
                        if (item != null && (item.errorMessage != null)) {
                            DialogHelper
                                    .createMessageDialog(activity, item.errorMessage).show();
                        } else {
                            DialogHelper
                                    .createMessageDialog(activity, textProperties.getProperty("ERROR_ITEM")).show();
                        }
                    } else {
                        final String[] name = new String[]{item.code, item.name, item.marketType};
                        // Tradability sets both the StockDialog's mode and whether the menu gets
                        // the two trade buttons.
                        final boolean boo = TradeManager.tradeAction.isTradable(item);
                        StockDialog dialog = new StockDialog(activity, name, boo);
                        dialog.setScale(screenScale);
                        StockActionMenu menu = new StockActionMenu(activity, host, webView);

                        //是否要自動關閉
                        if (!autoDismiss) {
                            menu.setAutoDismiss(false);
                        }
                        if (boo) {
                            // The two buttons call trade with action codes 2 and 3 and the item's
                            // trade unit, then dismiss the dialog.
                            menu.showWithTrade(dialog, item.name, item.code, item.marketType, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TradeManager.tradeAction.trade(activity, item, 2, item.tradeUnit, false);
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TradeManager.tradeAction.trade(activity, item, 3, item.tradeUnit, false);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            menu.show(dialog, item.name, item.code, item.marketType);
                        }

                        dialog.showDialog();
                    }
                    return true;
                default:
                    return false;
            }
        }

    });

    /**
     * Parses "$NAME(a,b,...)": for "$INFO(Title,Body)", cmd is "$INFO" and args are
     * ["Title","Body"]. Returns true for any text starting with '$', including malformed or
     * unknown commands, which are silently dropped. Returns false only for other text, which the
     * caller never passes, since its substring starts at '$'.
     */
    private boolean handleCommand(String command, WebView webView) {
        if (command.charAt(0) == '$') {
            // Needs an '(' and a last ')' after it, so "$UPPAGE" with no parentheses is dropped.
            if (command.indexOf("(") < 0 || command.lastIndexOf(")") < command.indexOf("(")) {
                return true;
            }
            String cmd = command.substring(0, command.indexOf("("));
            // Arguments run from the first '(' to the last ')'; the limit of 50 keeps trailing
            // empty fields and puts everything after the 49th comma into the last element.
            String[] args = command.substring(command.indexOf("(") + 1, command.lastIndexOf(")")).split(",", 50);

            Bundle bundle;
            StrList strList;
            try {
                // valueOf is exact and case-sensitive, so "$stock" is rejected here.
                strList = StrList.valueOf(cmd);
            } catch (IllegalArgumentException e) {
                return true;
            }
            switch (strList) {
                // args[0] is the stock code, used both to pick the server and to build the query.
                case $STOCK:
                    // 查股票資料

                    int res = PublishTelegram.getInstance()
                            .send(PublishTelegram.getInstance().resolveServer(args[0], true),
                                    RequestBuilder.getInstance().queryStock(args[0]), new TelegramCallback() {
                                        @Override
                                        public void onResponse(TelegramResponse response) {
                                            // Success needs both status and resultCode to be 0.
                                            // Only the first parsed item is used, and an empty
                                            // list posts null, which the handler reports as
                                            // ERROR_ITEM.
                                            if (response.status == 0
                                                    && response.resultCode == 0) {
                                                ArrayList<STKItem> items = ParserTelegram.parse(
                                                        ParserTelegram.ParserType.QUERY,
                                                        PropertyLoader.readString(response.data)).items;

                                                STKItem item = items == null || items.isEmpty() ? null : items.get(0);
                                                itemHandler.obtainMessage(1, item).sendToTarget();
                                            } else {
                                                ToastUtil.show(activity, response.message);
                                                host.dismissProgress();
                                            }
                                        }

                                        @Override
                                        public void onTimeout() {
                                            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            host.dismissProgress();
                                        }
                                    });

                    // A negative send result is shown through getResourceText, and the progress
                    // indicator is cleared at once.
                    if (res < 0) {
                        ToastUtil.show(activity, getResourceText(res));
                        host.dismissProgress();
                    }

                    break;
                case $UPPAGE:
                    // Navigates only when history exists, so a back command on the first page does
                    // nothing.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    break;
                case $INFO:
                    bundle = new Bundle();
                    // Expects the title in args[0] and the message in args[1]; the dialog's button
                    // only dismisses it.
                    bundle.putString("title", args[0]);
                    bundle.putString("message", args[1]);

                    DialogHelper.createInfoDialog(activity, bundle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                    break;
                case $URL:
                    // $URL expects at least four fields: args[0] picks the route, args[2] is a
                    // URL-encoded title and args[3] is the address. "Y" sends a "ShowWebUrl"
                    // event; any other value loads the address into this web view.
                    String webviewtitle = null;
                    try {
                        // Decoding turns "%20" or "+" into a space; the empty-string fallback
                        // applies only if decoding threw.
                        webviewtitle = URLDecoder.decode(args[2],
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (webviewtitle == null) {
                        webviewtitle = "";
                    }

                    if (args[0].equalsIgnoreCase("Y")) {
                        final String[] webArgs;
                        int akey = 0;
                        String weburl = args[3];
                        // For an address of the form prefix + "free;" + address, everything
                        // through the first "free;" is cut off and akey becomes 1, which skips the
                        // charge warning. The length test excludes a bare "free;".
                        if (weburl.length() > 5 && weburl.contains("free;")) {
                            int startindex = weburl.indexOf("free;");
                            weburl = weburl.substring(startindex + 5);
                            akey = 1;
                        }

                        // Only http or https addresses go on; anything else, such as a file:
                        // address, ends the command here.
                        if (!URLUtil.isNetworkUrl(weburl)) {
                            break;
                        }

                        int loginType = LoginChecker.getLoginType();
                        boolean isNOLogin = loginType == 0;
                        boolean isNOMainLogin = loginType == 5;

                        // The warning applies only when no "free;" marker was cut and the login
                        // type is neither 0 nor 5. Every other case sends the event at once with
                        // "webviewonlyrul" set.
                        if (akey == 0 && !isNOLogin && !isNOMainLogin) {
                            boolean isWIFI = isWifiConnected();
                            // On Wi-Fi the event goes out without a prompt.
                            if (isWIFI) {//已WIFI連線
                                bundle = new Bundle();
                                bundle.putString("webviewtitle", webviewtitle);
                                bundle.putString("webviewrul", weburl);
                                bundle.putBoolean("webviewonlyrul", true);
                                sendEvent("ShowWebUrl", bundle);
                            } else {//顯示警告訊息
                                // args[3] equals weburl on this path, since nothing was cut; the
                                // bundle sent after OK carries no "webviewonlyrul" entry.
                                webArgs = new String[]{args[3], webviewtitle};
                                DialogHelper
                                        .createConfirmDialog(activity,
                                                android.R.drawable.ic_dialog_alert,
                                                textProperties.getProperty("MSG_NOTIFICATION"),
                                                textProperties.getProperty("TO_SAY_CHARGE"),
                                                textProperties.getProperty("OK"),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("webviewtitle", webArgs[1]);
                                                        bundle.putString("webviewrul", webArgs[0]);
                                                        sendEvent("ShowWebUrl", bundle);
                                                    }
                                                },
                                                textProperties.getProperty("CANCEL"),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                }, true)
                                        .show();
                            }

                        } else {
                            webArgs = new String[]{weburl, webviewtitle};
                            bundle = new Bundle();
                            bundle.putString("webviewtitle", webArgs[1]);
                            bundle.putString("webviewrul", webArgs[0]);
                            bundle.putBoolean("webviewonlyrul", true);
                            sendEvent("ShowWebUrl", bundle);
                        }
                    } else {
                        if (true == args[1].equalsIgnoreCase("2") ||
                                true == args[1].equalsIgnoreCase("3")) {
                        }
                        // Passes the raw args[3]; loadUrlChecked repeats the "free;" and scheme
                        // checks itself.
                        loadUrlChecked(args[3]);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

        return false;
    }

    /**
     * Same gating as the "Y" branch of $URL, but the page loads into this fragment's own web view
     * instead of going out as an event.
     */
    private void loadUrlChecked(String weburl) {
        int akey = 0;
        if (weburl.length() > 5 && weburl.contains("free;")) {
            int startindex = weburl.indexOf("free;");
            weburl = weburl.substring(startindex + 5);
            akey = 1;
        }

        if (!URLUtil.isNetworkUrl(weburl)) {
            return;
        }

        int ltype = LoginChecker.getLoginType();

        boolean nl = (ltype == 0);//是否尚未登入
        boolean nml = (ltype == 5);//是否尚未登入主系統
        // Copied into a final local so the OK listener can capture the address after any cut.
        final String lweburl = weburl;

        if (akey == 0 && !nl && !nml) {
            boolean isWIFI = isWifiConnected();
            if (!isWIFI) {
                DialogHelper
                        .createConfirmDialog(activity, android.R.drawable.ic_dialog_alert,
                                textProperties.getProperty("MSG_NOTIFICATION"),
                                textProperties.getProperty("TO_SAY_CHARGE"),
                                textProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        webView.loadUrl(lweburl);
                                    }
                                }, textProperties.getProperty("CANCEL"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }, true)
                        .show();
            } else {
                webView.loadUrl(weburl);
            }
        } else {
            webView.loadUrl(weburl);
        }
    }

    /**
     * Looks only at the active network. With none, getActiveNetworkInfo returns null and the
     * result is false, so mobile data also counts as not Wi-Fi.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        return (mWifi != null && ConnectivityManager.TYPE_WIFI == mWifi.getType());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String strAccessPath = "file://" + activity.getFilesDir().getPath() + "/";

    }

    /**
     * Command names exactly as written after '$' in page URLs. $SO, $SY, $FO, $GO and $EO are
     * accepted by valueOf but reach the default branch and do nothing.
     */
    private enum StrList {
        $SO,
        $SY,
        $FO,
        $GO,
        $EO,
        $STOCK,
        $UPPAGE,
        $INFO,
        $URL
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // density * 160 approximates dots per inch, so this is the height in inches over 3. For
        // example, 1920 pixels at density 3.0 gives 1920 / 480 = 4.0, scaled to about 1.33.
        screenScale = (dm.heightPixels / (dm.density * 160)) / 3f;
        configProperties = PropertyLoader.loadConfig(activity);
        // Both property sets load before the views below, which read BACK and later the dialog
        // texts from textProperties.
        textProperties = PropertyLoader.loadText(activity);

        View root = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

        DratetoActionBarButton actionbarLeft = (DratetoActionBarButton) root.findViewById(IdRes.actionbar_left);
        actionbarLeft.setText(textProperties.getProperty("BACK", ""));

        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack instead of navigating inside the
                // page.
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView actionbarTitle = (DratetoTextView) root.findViewById(IdRes.actionbar_title);
        actionbarTitle.setTextSize(ViewUtil.scaleSize(activity, 20));
        actionbarTitle.setGravity(Gravity.CENTER);
        actionbarTitle.setText(config.getString("Title"));
        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(root);
        host.setBottomMenuEnabled(false);

        webView = new DratetoWebView(activity);
        // JavaScript is on, and the client set next intercepts navigation so '$' URLs become
        // commands.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CommandWebViewClient(webView));
        // The start page comes from the config's "Url", and the web view itself becomes the
        // fragment's root view.
        webView.loadUrl(config.getString("Url"));

        return webView;
    }

    private class CommandWebViewClient extends BaseWebViewClient {
        public CommandWebViewClient(WebView web) {
            super(web);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Everything from the first '$' to the end becomes the command; for example, a link
            // ending "?go=$UPPAGE()" yields "$UPPAGE()". Such URLs always return true, so the web
            // view never loads them, and handleCommand's own result is ignored.
            if (url != null && url.contains("$")) {
                String command = url.substring(url.indexOf("$"), url.length());

                handleCommand(command, webView);
                return true;
            }
            return false;
        }
    }
}
