package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.model.TelegramResult;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActionCallback;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.AppUtils;
import com.drateto.telegram.publish.PublishTelegram;

/**
 * The trade login dialog (step 3 of the registration: the user types the short password). The host
 * app's subclass builds the rows; show() builds and shows the dialog on the helper's activity.
 * login() sends the account and password to the trade server ("|>FUN=LOGIN|>ID=..|>PASSWORD=..|>"
 * on the trade channel); a signed-in user joins the UserGroup, a refused or empty login is shown
 * with the trade messages (ACCInfo.translate).
 */
public abstract class TPLoginDialog {

    /** getMode(): the dialog signs the user in. */
    public static final int MODE_LOGIN = 0;
    /** getMode(): the dialog adds another trade account to the signed-in group. */
    public static final int MODE_ADD_ACCOUNT = 1;
    /** loginMode: the account of the signed-in user logs in again; its field cannot be edited. */
    public static final int LOGIN_MODE_RELOGIN = 2;

    protected final ITPLoginHelper tpLoginHelper;
    protected final LoginResultListener resultListener;
    protected final ITPNotification notification;
    protected final TPLoginInfo loginInfo;
    protected final ActionCallback callback;
    protected final Activity activity;

    protected ACCInfo accInfo;
    /** ACCInfo's login mode (0 nine-broker, 1 single login), or LOGIN_MODE_RELOGIN. */
    protected int loginMode;
    private int dialogType = MODE_LOGIN;
    private volatile boolean busy;

    protected TextView accountLabel;
    protected EditText accountField;
    protected TextView passwordLabel;
    protected EditText passwordField;
    protected TextView hintView;
    protected LinearLayout.LayoutParams labelParams;
    protected LinearLayout.LayoutParams fieldParams;

    /** The password as last taken from its field (trimmed). */
    protected String passwordValue = "";
    /** The account last saved on this device, null once the user starts a new one. */
    protected String savedAccount;
    /** savedAccount as shown when ids are hidden (masked), "" when it is not masked. */
    protected String savedAccountUpper = "";
    /** Set just before the code itself changes the account field, so its watcher skips that change. */
    protected boolean suppressWatcher;

    /** The password of the login under way. */
    private String loginPassword = "";
    private AlertDialog shownDialog;
    private AlertDialog errorDialog;

    public TPLoginDialog(ITPLoginHelper helper, LoginResultListener resultListener,
                         ITPNotification notification, TPLoginInfo loginInfo, ActionCallback callback) {
        this.tpLoginHelper = helper;
        this.resultListener = resultListener;
        this.notification = notification;
        this.loginInfo = loginInfo == null ? new TPLoginInfo() : loginInfo;
        this.callback = callback;
        this.activity = helper.getActivity();
        this.accInfo = ACCInfo.getInstance();
        this.loginMode = accInfo.getLoginMode();
        // The dialog's texts are trade messages; they are read in when nothing has loaded them yet.
        if (activity != null && TextUtils.isEmpty(ACCInfo.translate("LOGIN_OK"))) {
            com.drateto.securities.object.Message.getInstance().load(activity);
        }

        labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        fieldParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        fieldParams.setMargins(10, 5, 20, 5);

        UserInfo current = UserGroup.getInstance().getCurrentUser();
        String last = activity == null ? "" : activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_LAST_ACCOUNT, "");
        if (current != null && !TextUtils.isEmpty(current.getAccountId())) {
            savedAccount = current.getAccountId();
        } else if (!TextUtils.isEmpty(last)) {
            savedAccount = last;
        }
        if (savedAccount != null && accInfo.isHideId()) {
            savedAccountUpper = AppUtils.maskAccount(savedAccount);
        }
    }

    private static final String PREFS = "tp_login";
    private static final String KEY_LAST_ACCOUNT = "last_account";

    /** Builds the dialog and shows it; autoLogin logs in as soon as the fields are filled. */
    protected abstract AlertDialog createDialog(Context context, boolean autoLogin);

    /** The row where the user enters the account. */
    protected abstract ViewGroup createAccountRow();

    /** The row where the user enters the password. */
    protected abstract ViewGroup createPasswordRow();

    public AlertDialog show(boolean autoLogin) {
        shownDialog = createDialog(activity, autoLogin);
        return shownDialog;
    }

    public AlertDialog show() {
        return show(false);
    }

    /** MODE_LOGIN or MODE_ADD_ACCOUNT. */
    public void setDialogType(int type) {
        dialogType = type;
    }

    public int getMode() {
        return dialogType;
    }

    /** Logs the signed-in user's account in again: the account field is filled and locked. */
    public void setReloginAccount(String account) {
        savedAccount = account;
        savedAccountUpper = accInfo.isHideId() ? AppUtils.maskAccount(account) : "";
        loginMode = LOGIN_MODE_RELOGIN;
    }

    /** True while a login sent by this dialog waits for the server. */
    public boolean isBusy() {
        return busy;
    }

    protected Context getActivityContext() {
        return activity;
    }

    /**
     * The account typed in the account field; while the field shows the masked saved account,
     * the saved account itself.
     */
    protected String getAccountText() {
        String text = accountField == null ? "" : accountField.getText().toString().trim();
        if (savedAccount != null && !TextUtils.isEmpty(savedAccountUpper)
                && text.equalsIgnoreCase(savedAccountUpper)) {
            return savedAccount;
        }
        return text.toUpperCase();
    }

    /** The hint under the fields; it also shows the message of a refused login. */
    protected View createHintRow(Context context, int mode) {
        hintView = new TextView(context);
        hintView.setTextColor(Color.YELLOW);
        hintView.setPadding(20, 5, 20, 5);
        if (tpLoginHelper != null) {
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.parseResult("TEXT_SIZE"));
        }
        String hint = ACCInfo.translate(mode == 1 ? "LOGIN2_HINT" : "LOGIN_HINT");
        hintView.setText(hint == null ? "" : hint.replace("\\n", "\n"));
        return hintView;
    }

    /**
     * Shows a refused login: the message in an alert on the activity (the login dialog itself is
     * closed by then) and in the hint row. Mode 1 (single login) titles it with the account login.
     */
    protected void showError(int mode, String message) {
        final String text = TextUtils.isEmpty(message) ? ACCInfo.translate("LOGIN_FAIL") : message;
        if (hintView != null) {
            hintView.setText(text);
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        String title = ACCInfo.translate(mode == 1 ? "LOGIN2_ERROR_TITLE" : "LOGIN_ERROR_TITLE");
        errorDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(ACCInfo.translate("LOGIN_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The user may try again at once.
                        show(false);
                    }
                })
                .create();
        errorDialog.show();
    }

    /** The alert a refused login showed last, null before any. */
    public AlertDialog getErrorDialog() {
        return errorDialog;
    }

    protected void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (tpLoginHelper != null) {
            tpLoginHelper.onLoginCancel();
        }
        if (resultListener != null) {
            resultListener.handleBack();
        }
    }

    /** Leaves the app from the login dialog (back key in a multi-securities app). */
    protected void exitApp() {
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.dismiss();
        }
        if (tpLoginHelper != null) {
            tpLoginHelper.onLoginCancel();
        }
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Signs in with the account of the account field and passwordValue. An empty account or
     * password is refused here with the trade message; otherwise the trade server decides.
     */
    protected void login(final boolean autoLogin) {
        final String account = getAccountText();
        final String password = passwordValue == null ? "" : passwordValue;
        if (TextUtils.isEmpty(account)) {
            showError(loginMode, ACCInfo.translate("LOGIN_ID_EMPTY"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError(loginMode, ACCInfo.translate("LOGIN_PW_EMPTY"));
            return;
        }
        busy = true;
        loginPassword = password;
        if (tpLoginHelper != null) {
            tpLoginHelper.setUserCredentials(account, password);
        }
        String request = "|>FUN=LOGIN"
                + "|>ID=" + account
                + "|>PASSWORD=" + password
                + "|>MODE=" + getMode()
                + "|>SN=" + loginInfo.SN
                + "|>TIME=" + loginInfo.TimeMargin
                + "|>MODEL=" + loginInfo.PhoneModel
                + "|>IMEI=" + loginInfo.PhoneIMEI
                + "|>";
        int id = PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, request, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                busy = false;
                onLoginAnswer(account, autoLogin, response);
            }

            @Override
            public void onTimeout() {
                busy = false;
                showError(loginMode, ACCInfo.translate("LOGIN_TIMEOUT"));
            }
        });
        if (id < 0) {
            busy = false;
            showError(loginMode, ACCInfo.translate("LOGIN_TIMEOUT"));
        }
    }

    /** Takes the server's answer to login(): the user and accounts it lists, or its refusal. */
    protected void onLoginAnswer(String account, boolean autoLogin, TelegramResponse response) {
        TelegramResult result = new TelegramResult("LOGIN", response.isSuccess() ? 0
                : (response.errorCode != 0 ? response.errorCode : response.resultCode),
                response.message, response.text);
        if (!result.isSuccess()) {
            // The app's own text first, then the server's reason when it gave one.
            String msg = TextUtils.isEmpty(response.message) ? ACCInfo.translate("LOGIN_FAIL")
                    : ACCInfo.translate("LOGIN_FAIL") + "\n" + response.message;
            showError(loginMode, msg);
            return;
        }
        UserInfo user = new UserInfo();
        String id = response.get("ID") == null ? account : response.get("ID");
        user.setId(id);
        user.setPersonalId(id);
        user.setLogin(true);
        // the login password is the order password the order pages send with (MP, and T_MP that they check)
        user.setMp(loginPassword);
        user.setTMp(loginPassword);
        if (response.get("NAME") != null) {
            user.setNameTest(response.get("NAME"));
        }
        if (response.get("TOKEN") != null) {
            user.setToken(response.get("TOKEN"));
        }
        String accounts = response.get("ACCOUNTS");
        if (!TextUtils.isEmpty(accounts)) {
            UserDetailInfo first = null;
            for (String entry : accounts.split(",")) {
                String[] part = entry.trim().split("-");
                if (part.length < 3) {
                    continue;
                }
                UserDetailInfo udi = new UserDetailInfo(part.length > 3 ? part[3] : "S", part[0], part[1], "",
                        part[2], part[1] + "-" + part[2]);
                udi.setPassword(loginPassword);
                user.addDetail(udi);
                if (first == null) {
                    first = udi;
                }
            }
            if (first != null) {
                user.setCurrentUDI(first.getMarketIndex(), first);
            }
        }
        if (getMode() == MODE_LOGIN) {
            UserGroup.getInstance().clear();
        }
        UserGroup.getInstance().addUser(user);
        // the account pages the trade server offers (its ACCMENU), listed by the accounts page
        UserGroup.getInstance().setAccountsObject(
                com.drateto.securities.accounts.AccountHelper.parseMenu(response.get("ACCMENU")));
        if (activity != null) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_LAST_ACCOUNT, id).apply();
        }
        savedAccount = id;
        if (tpLoginHelper != null) {
            tpLoginHelper.setUserInfo(user);
            tpLoginHelper.finishLogin();
        }
        if (resultListener != null) {
            resultListener.handleBack();
        }
    }
}
