/*
 * Shows account HTML from the server, with a CSS file put in front of it, inside a web view, and
 * turns the page's link clicks and JavaScript alerts into commands. FormUrlClient reads each link.
 * "$URL(...)" opens a page and "$CANCEL" goes back. Any other link becomes a pending form and
 * triggers a JavaScript callback, and FormChromeClient fills that form with the alert text and
 * sends it to the response handler with this fragment as the receiver. Replies come back through
 * callback(), which sets messageParts and caCheckPending before it posts a what code to
 * messageHandler, which then shows a dialog or leaves the screen. When a login account exists, the
 * static loginStage becomes 1 and a toggle row is added below the page.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.certificate.CertificateInfo;
import com.drateto.securities.certificate.CertificateProcess;
import com.drateto.securities.certificate.CertificateRequest;
import com.drateto.securities.certificate.CertificateSignTask;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.FormUtils;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.dialog.DialogUtility;

public class AccountWebFragment extends BaseFragment implements ICACallBack {
    /**
     * Static, so every instance shares it. onCreateView sets it to 1 when a login account exists.
     * While it is 1, link clicks are stored in ACCInfo instead of being handled, and
     * showLoginConfirm chooses its branch by comparing it with 2.
     */
    public static int loginStage;
    private CertificateInfo certParams;
    private CertificateProcess certTask;
    protected ViewGroup contentLayout;
    protected TPLibAdapter tpAdapter;
    protected UserInfo userInfo;
    protected ACCInfo accInfo;
    protected String title;
    protected LinearLayout.LayoutParams layoutParams;
    protected AccountsObject accountsObject;
    protected LinearLayout checkLayout;
    protected LinearLayout textLayout;
    protected DratetoWebView webView;
    /**
     * Default stylesheet name. loadHtmlPage replaces it with the page's own CSS name, and
     * loadCssContent puts the default back if it is null.
     */
    protected String cssFileName = "ACCOUNTS.css";
    /**
     * Form text built from the last ordinary link. onJsAlert acts only when it starts with
     * "$FORM", so alerts that come before any such link are only confirmed.
     */
    protected String pendingFormUrl = "";
    /**
     * Name taken from "[*name]" in the last ordinary link. onJsAlert looks for the same "[*name]"
     * placeholder in the form and replaces it with the alert text.
     */
    protected String jsCallbackName = "";
    /**
     * Dialog text that callback() fills before it posts what 0 or 2. In a certificate check, index
     * 0 is the message and index 1 the function id. Otherwise index 0 holds
     * "message:positive,negative;...".
     */
    private String[] messageParts;
    /**
     * Set when a W1111 reply asks for a certificate check. It switches showCheckDialog to a
     * single-button form, and startCertificateSign clears it before signing so one reply starts at
     * most one signing.
     */
    private boolean caCheckPending = false;
    protected String prodId = "";
    /**
     * Checking the toggle sets the LOGIN_VAR_CHECK flag. Unchecking it writes the encrypted value
     * of "1" under the same key.
     */
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                saveLoginCheckFlag();
            } else {
                clearLoginCheckFlag();
            }
        }
    };
    /**
     * Runs the UI work that callback() posts. what 0 shows the confirm dialog for the
     * AccountsObject in obj, 1 pops the back stack and 2 shows the login confirmation. Any other
     * code is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showCheckDialog((AccountsObject) msg.obj);
                    break;
                case 1:
                    ((FragmentActivity) hostActivity).getSupportFragmentManager().popBackStack();
                    break;
                case 2:
                    showLoginConfirm();

            }
        }
    };

    /**
     * Shows messageParts[0] with a single button. On OK, unless loginStage is 2, it leaves the
     * screen, points the connection at the first user and starts a CertificateSignTask with the
     * same certificate fields as startCertificateSign. When loginStage is 2 it only goes back.
     */
    private void showLoginConfirm() {
        new AlertDialog.Builder(hostActivity).setTitle("\u8a0a\u606f").setMessage(messageParts[0]).setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (2 != loginStage) {
                    getFragmentManager().popBackStack();
                    UserInfo userInfo = UserGroup.getInstance().getUser(0);
                    tpAdapter.connection.setUserInfo(userInfo);
                    certParams = new CertificateInfo();
                    certParams.prodId = prodId;
                    certParams.certNo = accInfo.getCertSerial();
                    // The key joins a "G:" prefix, the product id and the market code, so product
                    // "ABC" with market "M" gives "G:ABCM".
                    certParams.userKey = "G:" + accInfo.getProdId() + GlobalConfig.getMarketCode();
                    certParams.startTime = GlobalConfig.startTime;
                    certParams.deviceType = DeviceInfo.deviceType;
                    certParams.deviceVersion = DeviceInfo.deviceVersion;
                    new CertificateSignTask(tpAdapter.connection.getContext(), userInfo, certParams, 0);
                } else {
                    hostActivity.onBackPressed();
                }
            }
        }).show();
    }

    private void saveLoginCheckFlag() {
        AppUtils.setFlag(hostActivity, "LOGIN_VAR_CHECK");
    }

    /**
     * Does the signing work only when a check is pending, and clears the flag first. Accounts that
     * log in by certificate run a CertificateProcess, and the rest send a CertificateRequest. Both
     * report to tpAdapter.responseHandler, and the screen goes back in either case.
     */
    private void startCertificateSign(String funcId) {
        if (caCheckPending) {
            caCheckPending = false;

            certParams = new CertificateInfo();
            certParams.prodId = prodId;
            certParams.certNo = accInfo.getCertSerial();
            certParams.userKey = "G:" + accInfo.getProdId() + GlobalConfig.getMarketCode();
            certParams.startTime = GlobalConfig.startTime;
            certParams.deviceType = DeviceInfo.deviceType;
            certParams.deviceVersion = DeviceInfo.deviceVersion;
            if (accInfo.isCertificateLogin()) {
                certTask = new CertificateProcess(tpAdapter.responseHandler, null, UserGroup.getInstance().getUser(0), certParams);
                // The upper-casing makes the product match case-insensitive, so "tss" also skips
                // the check and uses legacy mode.
                if (accInfo.getProdId().toUpperCase().equals("TSS")) {
                    certTask.setSkipCheck(true);
                    certTask.setLegacyMode(true);
                }
                certTask.start(funcId);
            } else {
                new CertificateRequest(tpAdapter.responseHandler, UserGroup.getInstance().getUser(0), certParams, funcId);
            }
        }
        hostActivity.onBackPressed();
    }

    private void clearLoginCheckFlag() {
        AppUtils.setValue(hostActivity, "LOGIN_VAR_CHECK", CryptoUtil.encrypt("1"));
    }

    /**
     * Shows nothing when messageParts is null. In a certificate check the dialog has one button,
     * which starts signing. Otherwise the positive button only goes back.
     */
    private void showCheckDialog(AccountsObject accountsObject) {
        if (messageParts == null) {
            return;
        }
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (caCheckPending) {
                    startCertificateSign(messageParts[1]);
                } else {
                    hostActivity.onBackPressed();
                }
            }
        };
        // Example of the plain format: "Proceed?:Yes,No;x" gives the message "Proceed?", the
        // positive button "Yes" and the negative button "No". The text must contain both ':' and
        // ',' so that parts[1] and buttons[1] exist.
        String message = "";
        String positiveText = "";
        String negativeText = "";
        if (caCheckPending) {
            message = messageParts[0];
            negativeText = messageParts[1];
            positiveText = "\u78ba\u8a8d";
        } else {
            // Format: "message:positive,negative;..."
            String[] parts = messageParts[0].split(":");
            message = parts[0];
            String[] actionParts = parts[1].split(";");
            String[] buttons = actionParts[0].split(",");
            positiveText = buttons[0];
            negativeText = buttons[1];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity)
                .setTitle("\u78ba\u8a8d\u8a0a\u606f")
                .setMessage(message)
                .setPositiveButton(positiveText, onClickListener);
        if (!caCheckPending) {
            // A negative button with a null listener still closes the dialog, because AlertDialog
            // buttons dismiss it.
            builder.setNegativeButton(negativeText, null);
        }
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getHostActivity();
        accInfo = ACCInfo.getInstance();
        prodId = accInfo.getProdId();
        tpAdapter = TPLibAdapter.getInstance(hostActivity);
        if (savedInstanceState != null) {
            userInfo = (UserInfo) savedInstanceState.getSerializable("user");
        } else {
            userInfo = (UserInfo) configBundle.getSerializable("user");
        }
    }

    /**
     * Posts the toast to the UI thread, so callback() can call it from whatever thread delivers
     * replies.
     */
    protected void showMessage(final String message) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.createToast(hostActivity, message).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        accountsObject = UserGroup.getInstance().getAccountsObject();
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        if (accountsObject.getCap() != null) {
            title = accountsObject.getCap();
        }
        LayoutInflater mLayoutInflater = hostActivity.getLayoutInflater();
        contentLayout = (ViewGroup) mLayoutInflater.inflate(com.drateto.function.LayoutRes.show_html_page, null);

        View actionBarCompat = mLayoutInflater.inflate(com.drateto.function.LayoutRes.trade_actionbar_normal, parent, false);
        getActionBarCompat().setDisplayHomeAsUp(true);
        getActionBarCompat().setDisplayShowTitle(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBarCompat);
        TextView tv = (TextView) actionBarCompat.findViewWithTag("Text");
        tv.setText(title);

        Button leftBtn = (Button) actionBarCompat.findViewWithTag("BtnLeft");
        leftBtn.setText(properties.getProperty("CLOSE", "\u95dc\u9589"));

        actionBarCompat.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostActivity.onBackPressed();
            }
        });
        View rightBtn = actionBarCompat.findViewWithTag("BtnRight");
        // INVISIBLE rather than GONE, so the hidden right button still takes up its space and the
        // title stays in place.
        rightBtn.setVisibility(View.INVISIBLE);

        getActionBarCompat().show();
        loadHtmlPage(accountsObject);
        contentLayout.addView(webView, layoutParams);

        // A non-empty login account turns on the login-check stage. The toggle row and the text
        // row go below the web view, in that order.
        if (!ACCInfo.getInstance().getLoginAccount().equals("")) {
            accountsObject.getLinkFunc();
            loginStage = 1;
            buildLoginCheckViews();
            contentLayout.addView(checkLayout);
            contentLayout.addView(textLayout);
        }
        return contentLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hostActivity.onBackPressed();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void callback(Object obj) {
        TPTelegramData data = (TPTelegramData) obj;
        if (data.gatewayCode == 0 && data.peterCode == 0) {
            AccountsObject tp = (AccountsObject) data.tp;
            if (data.funcID.equals("W9999")) {
                if (tp.getDlg() != null) {
                    messageParts = tp.getDlg();
                    Message msg = messageHandler.obtainMessage(0, tp);
                    messageHandler.sendMessage(msg);
                }
            } else {
                if (tp.getMsg() != null && !tp.getMsg().equals("")) {
                    if (data.funcID.equals("W1111") && ACCInfo.getInstance().isCanGetCa()) {
                        if (tp.getMsgAct() != null && tp.getMsgAct().startsWith("$CHECKCA(")) {
                            // The id is the text between the first "(" and the first ")", so
                            // "$CHECKCA(A1)" gives "A1".
                            int start = tp.getMsgAct().indexOf("(") + 1;
                            int end = tp.getMsgAct().indexOf(")");
                            String funcId = tp.getMsgAct().substring(start, end);
                            messageParts = new String[2];
                            messageParts[0] = tp.getMsg();
                            messageParts[1] = funcId;
                            caCheckPending = true;
                            Message msg = messageHandler.obtainMessage(0, tp);
                            messageHandler.sendMessage(msg);
                        } else if (tp.getMsg() != null && !tp.getMsg().equals("")) {
                            showMessage(tp.getMsg());
                            messageHandler.sendEmptyMessage(1);
                        }
                    } else if (data.funcID.equals("W1234") && accInfo.getProdId().toUpperCase().equals("WLS")) {
                        messageParts = new String[1];
                        messageParts[0] = tp.getMsg();
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        showMessage(tp.getMsg());
                        messageHandler.sendEmptyMessage(1);
                    }

                } else {
                    if (data.message != null && !data.message.equals("")) {
                        showMessage(data.message);
                    }
                }
            }
        } else {
            showMessage(data.message);
        }
    }

    /**
     * Returns "" when the file cannot be read, so the page still loads without its style, and
     * shows a warning dialog instead. The bytes become a String in the platform's default charset.
     */
    protected String loadCssContent() {
        String css = "";
        if (cssFileName == null) {
            cssFileName = "ACCOUNTS.css";
        }
        try {
            byte[] data = CryptoUtil.readFile(hostActivity, cssFileName);
            css = new String(data);
        } catch (Exception ex) {
            new AlertDialog.Builder(hostActivity)
                    .setTitle("\u8b66\u544a")
                    .setMessage("CSS\u6a94\u6848\u8b80\u53d6\u932f\u8aa4")
                    .setPositiveButton("\u78ba\u8a8d",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
        return css;
    }

    /**
     * Builds two white rows. The first row has the title text with weight 3 beside an 80-pixel
     * toggle with weight 1, aligned to the bottom. The second row has grey text. Both texts are
     * sized to half the screen width.
     */
    protected void buildLoginCheckViews() {
        checkLayout = new LinearLayout(hostActivity);
        TextView text = new TextView(hostActivity);
        text.setTextColor(Color.BLACK);
        ViewUtil.setTextWithStyle(text, ACCInfo.translate("VAR_LOGIN_TITLE"), (int) (ViewUtil.getScreenWidth(hostActivity) / 2.0F), 20);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        checkLayout.addView(text, titleParams);

        ToggleButton btn = new ToggleButton(hostActivity);
        // Sets the checked state before adding the listener, so the starting state does not call
        // saveLoginCheckFlag.
        btn.setChecked(true);
        btn.setOnCheckedChangeListener(checkedChangeListener);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        checkLayout.addView(btn, checkParams);
        checkLayout.setGravity(Gravity.BOTTOM);
        checkLayout.setBackgroundColor(Color.WHITE);

        textLayout = new LinearLayout(hostActivity);
        TextView text2 = new TextView(hostActivity);
        text2.setTextColor(Color.GRAY);
        ViewUtil.setTextWithStyle(text2, ACCInfo.translate("VAR_LOGIN_TEXT"), (int) (ViewUtil.getScreenWidth(hostActivity) / 2.0F), 20);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        textLayout.setBackgroundColor(Color.WHITE);
        textLayout.addView(text2, textParams);
    }

    /**
     * Does nothing when the object has no HTML. The page CSS replaces the default name only when
     * it is non-empty.
     */
    protected void loadHtmlPage(AccountsObject accountsObject) {
        if (accountsObject.getHtml() != null) {
            String html = accountsObject.getHtml();
            if (accountsObject.getCss() != null && !accountsObject.getCss().equals("")) {
                cssFileName = accountsObject.getCss();
            }
            webView = new DratetoWebView(hostActivity);
            webView.setWebViewClient(new FormUrlClient());
            webView.setWebChromeClient(new FormChromeClient());
            if (ACCInfo.getInstance().isCanGetCa()) {
                // Requests focus on touch so that inputs on the page can take the keyboard.
                // Returning false lets the WebView still handle the touch.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.requestFocus();
                        return false;
                    }
                });
            }
            // The CSS text goes straight after "<html>" and before the server HTML.
            StringBuffer sb = new StringBuffer();
            sb.append("<html>");
            sb.append(loadCssContent());
            sb.append(html);
            sb.append("</body></html>");
            StringBuffer baseUrl = new StringBuffer();
            baseUrl.append(hostActivity.getFilesDir().getPath());
            baseUrl.append("/");
            // The base URL is the app's files directory, so relative resources load from there.
            // That is also why FormUrlClient cuts links down to what follows "/files/".
            webView.loadDataWithBaseURL("file://" + baseUrl.toString(), sb.toString(),
                    "text/html", "utf-8", null);
        }
    }

    /**
     * params must hold at least four items: [0] is "N" or something else, [1] is an integer
     * browser type, [2] is a title and [3] is the URL. Types 0 and 1 open the URL in an external
     * viewer through ACTION_VIEW. Any other type loads it into the page only when params[0] is
     * "N".
     */
    protected void handleUrlCommand(String[] params) {
        boolean directLoad = params[0].equals("N") ? false : true;
        int browserType = Integer.parseInt(params[1]);
        String title = params[2];
        String url = params[3];
        if (browserType == 0 || browserType == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            hostActivity.startActivity(intent);
        } else if (!directLoad) {
            webView.loadUrl(url);
        }
    }

    /**
     * Cuts each clicked link down to a command and returns true, so the WebView never goes to the
     * link itself.
     */
    private class FormUrlClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("about:")) {
                url = url.replace("about:", "");
            }
            // The +7 skips the seven characters of "/files/", so ".../files/$CANCEL" becomes
            // "$CANCEL".
            if (url.indexOf("/files/") > -1) {
                url = url.substring(url.indexOf("/files/") + 7);
            }
            if (loginStage == 1) {
                // In the login-check stage the URL is stored for later in ACCInfo and webView is
                // cleared.
                ACCInfo.getInstance().setPendingUrl(url);
                webView = null;
            } else if (url.startsWith("$URL")) {
                // "$URL(N,2,Title,page.html)" splits into ["N","2","Title","page.html"] for
                // handleUrlCommand.
                int start = url.indexOf("(") + 1;
                int end = url.indexOf(")");
                String paramStr = url.substring(start, end);
                String[] params = paramStr.split(",");
                handleUrlCommand(params);
            } else if (url.startsWith("$CANCEL")) {
                hostActivity.onBackPressed();
            } else {
                // The callback name runs from after the "*" to the next "]", which must exist.
                // "[*getVal]" loads "javascript:getVal()", and the page is expected to reply
                // through alert().
                pendingFormUrl = AppUtils.buildFormUrl(url, userInfo);
                // The JavaScript function to call is given as "[*name]" in the URL
                int callbackIndex = url.indexOf("*");
                if (callbackIndex > -1) {
                    jsCallbackName = url.substring(callbackIndex + 1, url.indexOf("]", callbackIndex));
                    String js = "javascript:" + jsCallbackName + "()";
                    webView.loadUrl(js);
                } else {
                    android.widget.Toast.makeText(hostActivity, "FORM ERROR : " + url, android.widget.Toast.LENGTH_LONG).show();
                }
            }
            return true;
        }
    }

    /**
     * JavaScript alerts carry the page's reply. The alert text is the value that goes into the
     * pending form.
     */
    class FormChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Takes the text between the first "(" and ")" of the pending form and puts the alert
            // text in place of "[*name]". It also replaces "[CN]" with the customer name. With
            // name getVal and alert "42", "$FORM(X,[*getVal])" becomes "X,42".
            if (pendingFormUrl.startsWith("$FORM")) {
                int s = pendingFormUrl.indexOf("(") + 1;
                int e = pendingFormUrl.indexOf(")");
                String formData = pendingFormUrl.substring(s, e);
                formData = formData.replace("[*" + jsCallbackName + "]", message);
                if (formData.contains("[CN]")) {
                    String customerName = FormUtils.getCustomerName(hostActivity, prodId, userInfo.getAccountId());
                    formData = formData.replace("[CN]", customerName);
                }
                // Passing this fragment means the reply comes back through callback().
                tpAdapter.responseHandler.handle(AccountWebFragment.this, formData);
            }
            // Confirming releases the script waiting on alert(). Returning true stops the WebView
            // from showing its own alert dialog.
            result.confirm();
            return true;
        }
    }
}
