/*
 * Serves the host activity's login dialog. It keeps the login's session values, credentials,
 * status flags and the dialogs it shows on that activity. The constructor fills the session with
 * lists read from the app config. createLoginDialog builds the dialog through the host activity by
 * reflection. requestLogin sends a login telegram whose callback copies the answer's text fields
 * into the session and sets the token and status, unless cancelLogin ran first. finishLogin then
 * activates the trade session, applies the stored auto logout time and hands the signed-in user to
 * the adapter's service. One progress dialog and the alert shown last are kept in fields, so
 * dismiss and release can close them.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.drateto.network.NetworkManager;
import com.drateto.network.ServerSettings;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.securities.certificate.CertificateHelper;
import com.drateto.securities.certificate.CertificateInfo;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActionCallback;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginListener;
import com.drateto.securities.phone.login.LoginResultListener;
import com.drateto.securities.phone.login.LoginStepListener;
import com.drateto.securities.phone.login.LoginTask;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The trade library's login helper for the host activity: it makes the login dialog through the
 * host (TradeHost.createLoginDialog), keeps the login's session values, the user it signed in and
 * the state of the login, and shows the login's messages on the activity.
 */
public class TPLoginHelper implements ITPLoginHelper {

    private static final long serialVersionUID = 1L;

    /** The account text size before scaling to the screen ("TEXT_SIZE"). */
    private static final float TEXT_SIZE = 18f;

    /**
     * Fields marked transient are left out if the helper is serialized; only the plain text and
     * flag fields would be written.
     */
    private final transient Activity activity;
    private final transient Map<String, Object> session = new HashMap<String, Object>();
    private transient TPLoginInfo loginInfo = new TPLoginInfo();
    private transient TPLogin.StepListener stepListener;
    private transient LoginStepListener loginStepListener;
    private transient ProgressDialog progress;
    private transient Dialog dialog;
    private transient UserInfo userInfo;
    private transient Object tag;
    private transient Object extra;
    private transient CertificateHelper certificateHelper = new CertificateHelper();
    private transient CertificateInfo certificateInfo;

    private String accountNo = "";
    private String userId = "";
    private transient String password = "";
    private String errorMessage = "";
    private String statusText = "";
    private String title = "";
    private String hint = "";
    private String sessionToken = "";
    private String server = "";
    private String certificate = "";
    private String[] options = new String[0];
    private boolean rememberLogin;
    private boolean loading;
    private boolean submitEnabled = true;
    private boolean enabled = true;
    private boolean cancelable = true;
    private boolean cancelled;
    private boolean initialized;
    private boolean pendingLogin;
    private int lastStatus;
    private TPLoginAction.Status loginStatus;

    public TPLoginHelper(Activity activity) {
        this.activity = activity;
        Properties config = PropertyLoader.loadConfig(activity);
        String icons = config.getProperty("LOGIN_ICON_LIST", "");
        // The length check matters because splitting an empty string yields one empty element, not
        // none: "a,b" gives {"a","b"}, while "" gives an empty array here.
        session.put("ICON_LIST", icons.length() == 0 ? new String[0] : icons.split(","));
        String urls = config.getProperty("OPEN_ACCOUNT_URL", "");
        session.put("OPEN_ACCOUNT_URL", urls.length() == 0 ? new String[0] : urls.split(","));
        // TimeMargin is stamped with the wall-clock time at which the helper was built, before any
        // login is sent.
        loginInfo.TimeMargin = System.currentTimeMillis();
        loginInfo.PhoneModel = android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
    }

    // ------------------------------------------------------------------ dialog and login

    /**
     * The host's login dialog: the activity's TradeHost.createLoginDialog(this, ...), found by its
     * name so that any host providing it serves.
     */
    @Override
    public TPLoginDialog createLoginDialog(LoginResultListener listener, ITPNotification notification, ActionCallback callback) {
        try {
            // getMethod finds only public methods, inherited ones included, and the parameter
            // types must be exactly these five declared types, in this order.
            Method create = activity.getClass().getMethod("createLoginDialog", ITPLoginHelper.class,
                    LoginResultListener.class, ITPNotification.class, TPLoginInfo.class, ActionCallback.class);
            // This helper and its own loginInfo are passed as the first and fourth arguments, so
            // the dialog works on the same state that this helper keeps.
            return (TPLoginDialog) create.invoke(activity, this, listener, notification, loginInfo, callback);
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException also covers InvocationTargetException, so an exception
            // thrown inside the host's createLoginDialog reaches the caller wrapped in this
            // IllegalStateException.
            throw new IllegalStateException("the host activity makes no login dialog: " + activity.getClass().getName(), e);
        }
    }

    @Override
    public void showLoginDialog(LoginResultListener listener, String extra) {
        // No notification or callback is given when the dialog is opened this way.
        TPLoginDialog loginDialog = createLoginDialog(listener, null, null);
        // A null or empty extra opens a plain login; otherwise extra is passed to the dialog as
        // the account to log in again.
        if (!TextUtils.isEmpty(extra)) {
            loginDialog.setReloginAccount(extra);
        }
        loginDialog.show();
    }

    /** Sends a login for bid with the stored password; the answer goes to the session values. */
    @Override
    public void requestLogin(String bid, TPLogin.LoginCallback listener) {
        // Both flags are set before sending, so hasPendingLogin and isBusy report true while the
        // answer is awaited, and an earlier cancel cannot drop this new answer.
        pendingLogin = true;
        cancelled = false;
        // For bid "A1" with stored password "pw" the request reads
        // "|>FUN=LOGIN|>ID=A1|>PASSWORD=pw|>"; the password is whatever setUserCredentials,
        // setPassword or clearSession left.
        String request = "|>FUN=LOGIN|>ID=" + bid + "|>PASSWORD=" + password + "|>";
        PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, request, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // An answer that arrives after cancelLogin is dropped whole: the session, the
                // token and the CANCEL status stay as they were.
                if (cancelled) {
                    return;
                }
                pendingLogin = false;
                // Only String values are copied, overwriting keys of the same name such as TOKEN;
                // other value types in the answer are not kept.
                for (Map.Entry<String, Object> e : response.params.entrySet()) {
                    if (e.getValue() instanceof String) {
                        session.put(e.getKey(), e.getValue());
                    }
                }
                if (response.isSuccess()) {
                    // A missing TOKEN leaves an empty token rather than null, so getSessionToken
                    // does not return null after an answer.
                    sessionToken = response.get("TOKEN") == null ? "" : response.get("TOKEN");
                    loginStatus = TPLoginAction.Status.SUCCESS;
                } else {
                    errorMessage = response.message;
                    loginStatus = TPLoginAction.Status.FAIL;
                }
            }
        });
    }

    @Override
    public boolean hasPendingLogin() {
        return pendingLogin;
    }

    @Override
    public void cancelLogin() {
        // cancelled is what the pending login's response callback checks; it stays set until the
        // next requestLogin, finishLogin or resetState.
        cancelled = true;
        pendingLogin = false;
        loginStatus = TPLoginAction.Status.CANCEL;
        dismissLoading();
    }

    @Override
    public void onLoginCancel() {
        // Cancelling from the dialog takes exactly the cancelLogin path.
        cancelLogin();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** The login has ended successfully: the user is the group's current user. */
    @Override
    public void finishLogin() {
        pendingLogin = false;
        cancelled = false;
        loginStatus = TPLoginAction.Status.SUCCESS;
        dismissLoading();
        // a trade session runs from a finished login until it signs out (TradeManager.signOut, or
        // its auto logout idle countdown, which TradeManager.reset() restarts, runs out)
        com.drateto.variable.object.trade.TradeManager.TradeSession.setActive(true);
        // the auto logout time chosen in 系統設定 (OfflineSettingFragment) holds for every sign-in
        String autoLogoutTime = com.drateto.finance.sqlite.util.PreferenceStore.getString(activity,
                com.drateto.variable.object.SettingKeys.AUTO_LOGOUT_TIME);
        // With no stored preference the session keeps whatever auto logout time it had; the stored
        // text must parse as an int.
        if (autoLogoutTime != null) {
            com.drateto.variable.object.trade.TradeManager.TradeSession.setAutoLogoutTime(Integer.parseInt(autoLogoutTime));
        }
        // The reset comes after the new auto logout time is set, so the restarted countdown uses
        // it.
        com.drateto.variable.object.trade.TradeManager.instance.reset();
        // userInfo comes from setUserInfo; after clearSession it is null and the service's user is
        // left unchanged.
        if (userInfo != null) {
            TPLibAdapter.with(activity).tpService.setUser(userInfo);
        }
    }

    @Override
    public TPLoginAction getLoginAction() {
        // Each call returns a fresh action; nothing of this helper's state is put into it.
        return new TPLoginAction();
    }

    @Override
    public void updateLoginState(int status, TPLoginAction.Status action, Object data) {
        lastStatus = status;
        loginStatus = action;
        // data stored here takes precedence over the tag in getExtra.
        extra = data;
    }

    /** The status the login reached last (START, SUCCESS, FAIL, CANCEL), null before any. */
    public TPLoginAction.Status getLoginStatus() {
        return loginStatus;
    }

    @Override
    public LoginTask createLoginTask(TPLoginInfo loginInfo, UserInfo userInfo, ActionCallback callback) {
        // The account id is fixed when the task is made: a later setUserCredentials does not
        // change what start() sends.
        final String id = userInfo == null ? userId : userInfo.getAccountId();
        return new LoginTask() {
            @Override
            public void start() {
                // No callback is passed; the answer is seen only through the session values, token
                // and getLoginStatus.
                requestLogin(id, null);
            }
        };
    }

    // ------------------------------------------------------------------ user and session

    @Override
    public void setUserCredentials(String id, String password) {
        this.userId = id == null ? "" : id;
        this.password = password == null ? "" : password;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    @Override
    public void saveCredentials(String bid, String passwordHash, String userIp, String extra) {
        userId = bid == null ? "" : bid;
        // Null arguments are stored as null values, which HashMap allows; getSessionValue then
        // returns null as if the key were absent.
        session.put("PASSWORD_HASH", passwordHash);
        session.put("USER_IP", userIp);
        session.put("EXTRA", extra);
    }

    @Override
    public void setUserInfo(UserInfo info) {
        userInfo = info;
        if (info != null) {
            // The signed-in account id replaces any id set by setUserCredentials; a null info
            // keeps the old id.
            userId = info.getAccountId();
        }
    }

    @Override
    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo == null ? "" : accountNo;
    }

    /** The account set last (setAccountNo). */
    public String getAccountNo() {
        return accountNo;
    }

    @Override
    public void clearSession() {
        // Only the token is forgotten; the config lists, credentials hash and other copied answer
        // fields stay in the session.
        session.remove("TOKEN");
        sessionToken = "";
        userInfo = null;
        password = "";
        UserGroup.getInstance().clear();
    }

    @Override
    public String getSessionToken() {
        return sessionToken;
    }

    @Override
    public Object getSessionValue(String key) {
        return session.get(key);
    }

    /** Keeps value under key for getSessionValue. */
    public void putSessionValue(String key, Object value) {
        session.put(key, value);
    }

    /**
     * The number the login keeps under key: "TEXT_SIZE" is the screen-scaled text size of the
     * login dialog; other keys read their session value.
     */
    @Override
    public int parseResult(String key) {
        // A stored value wins over the TEXT_SIZE fallback: Integer 18 or Double 18.7 give 18, " 24
        // " gives 24, and "abc" gives 0 even for TEXT_SIZE, since an unparsable string returns
        // before that check.
        Object value = session.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if ("TEXT_SIZE".equals(key)) {
            // The scaled size is computed on each call from the activity and the 18f base; it is
            // not stored.
            return ViewUtil.getScaledSize(activity, TEXT_SIZE);
        }
        return 0;
    }

    @Override
    public void setRememberLogin(boolean remember) {
        rememberLogin = remember;
    }

    @Override
    public boolean isRememberLogin() {
        return rememberLogin;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getExtra() {
        // The value of the last updateLoginState wins; the tag is returned only while no state
        // data has been set.
        return extra != null ? extra : tag;
    }

    @Override
    public void setServer(String server, String certificate) {
        this.server = server == null ? "" : server;
        this.certificate = certificate == null ? "" : certificate;
    }

    @Override
    public void updateOptions(String[] options) {
        // The caller's array is cloned, so changing it later does not change these options; null
        // becomes an empty array.
        this.options = options == null ? new String[0] : options.clone();
    }

    @Override
    public long getTimeout() {
        return ServerSettings.timeoutMillis();
    }

    @Override
    public boolean isConnected() {
        return NetworkManager.getInstance().isConnected(ServerSettings.TRADE_CHANNEL);
    }

    @Override
    public void resetState() {
        // loginStatus returns to null, as before any login, so getLoginStatus cannot tell this
        // apart from a fresh helper.
        cancelled = false;
        pendingLogin = false;
        loading = false;
        errorMessage = "";
        statusText = "";
        loginStatus = null;
    }

    @Override
    public int getErrorCode(String errorCode) {
        try {
            // " 12 " gives 12, while "abc" gives -1; a null code throws NullPointerException on
            // trim, which the RuntimeException catch also turns into -1.
            return Integer.parseInt(errorCode.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Override
    public int resolveCode(int code) {
        // -5 and 5 both give 5; Integer.MIN_VALUE has no positive counterpart, so negating it
        // overflows and it comes back unchanged.
        return code < 0 ? -code : code;
    }

    @Override
    public boolean isValidInput(String input) {
        // The input must hold a non-blank character, and every character must lie in 0x00-0xFF;
        // "ab c" passes, "   " fails, and any CJK character fails, even when surrounded by spaces.
        return input != null && input.trim().length() > 0 && !input.matches(".*[^\\x00-\\xff].*");
    }

    @Override
    public boolean validateTelegram(TPTelegramData telegramData) {
        // A telegram is accepted only when all three codes are zero; null is refused.
        return telegramData != null && telegramData.status == 0 && telegramData.gatewayCode == 0
                && telegramData.peterCode == 0;
    }

    @Override
    public void sendRequest(LoginListener listener, String request) {
        PublishTelegram.getInstance().send(ServerSettings.TRADE_CHANNEL, request, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // Only a refused request writes errorMessage; a successful one leaves the previous
                // message in place.
                if (!response.isSuccess()) {
                    errorMessage = response.message;
                }
            }
        });
    }

    @Override
    public void sendCertificateRequest(LoginListener listener, int amount, String optionSelect, String expr, String extra) {
        // For amount 100 and option "A" the text begins "|>FUN=CERT|>AMOUNT=100|>OPTION=A"; a null
        // argument is written as "null" by string concatenation.
        sendRequest(listener, "|>FUN=CERT|>AMOUNT=" + amount + "|>OPTION=" + optionSelect + "|>EXPR=" + expr
                + "|>EXTRA=" + extra + "|>");
    }

    // ------------------------------------------------------------------ certificate

    @Override
    public boolean verifyCertificate(UserInfo userInfo, CertificateInfo certInfo, ICACallBack.CAType caType, String statusJson, int step) {
        // The info is kept even when incomplete, so isCertificateValid later checks the same
        // object.
        certificateInfo = certInfo;
        return certificateHelper.isComplete(certInfo);
    }

    @Override
    public boolean isCertificateValid() {
        return certificateHelper.isComplete(certificateInfo);
    }

    @Override
    public CertificateHelper getCertificateHelper() {
        return certificateHelper;
    }

    @Override
    public ICAOrder.CAOrderHandler getCAOrderHandler() {
        // The host activity serves as the CA order handler only when it implements that interface;
        // otherwise callers get null.
        return activity instanceof ICAOrder.CAOrderHandler ? (ICAOrder.CAOrderHandler) activity : null;
    }

    @Override
    public ICAOrder.CAStatusCode getCAStatus() {
        return activity instanceof ICAOrder.CAStatusCode ? (ICAOrder.CAStatusCode) activity : null;
    }

    @Override
    public boolean handleStatus(ICAOrder.Status status, Object data) {
        ICAOrder.CAOrderHandler handler = getCAOrderHandler();
        // Without a handler the status counts as not handled.
        return handler != null && handler.onCaStatusChanged(status, data, null);
    }

    @Override
    public boolean handleResult(Message result, Object certInfo) {
        // Any other certInfo type leaves the kept certificate as it was, and success is judged
        // only by result.what being 0.
        if (certInfo instanceof CertificateInfo) {
            certificateInfo = (CertificateInfo) certInfo;
        }
        return result != null && result.what == 0;
    }

    @Override
    public void handleMessage(Message message) {
        // Only messages carrying a String are shown; other messages are ignored.
        if (message != null && message.obj instanceof String) {
            showMessage((String) message.obj);
        }
    }

    @Override
    public boolean processNotification(int type, ITPNotification notification, ActionCallback callback) {
        // The type is recorded as the last status even when there is no notification, which is
        // when false is returned.
        lastStatus = type;
        return notification != null;
    }

    // ------------------------------------------------------------------ screen

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public boolean initialize(Context context, LoginStepListener stepListener) {
        // The context argument is not used; initialization only records the listener and always
        // succeeds.
        loginStepListener = stepListener;
        initialized = true;
        return true;
    }

    @Override
    public void onInitialized() {
        initialized = true;
    }

    @Override
    public void setStepListener(TPLogin.StepListener listener) {
        stepListener = listener;
    }

    @Override
    public void setErrorMessage(String message) {
        errorMessage = message == null ? "" : message;
    }

    /** The message of the last refused login or request. */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setStatusText(String text) {
        statusText = text == null ? "" : text;
        // A showing progress dialog is updated at once; otherwise the text waits for the next
        // setLoading(true) or refreshView.
        if (progress != null && progress.isShowing()) {
            progress.setMessage(statusText);
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    @Override
    public void setHint(String hint) {
        this.hint = hint == null ? "" : hint;
    }

    @Override
    public void setMessage(String message) {
        showToast(message);
    }

    @Override
    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showMessage(String message) {
        // Each alert replaces the dialog field, so dismiss and getDialog reach only the alert
        // shown last.
        dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(ACCInfo.translate("LOGIN_OK"), null).create();
        dialog.show();
    }

    @Override
    public void showError(String errorCode, String message, String extra) {
        errorMessage = message == null ? "" : message;
        dialog = new AlertDialog.Builder(activity).setTitle(ACCInfo.translate("LOGIN_ERROR_TITLE"))
                .setMessage(errorMessage).setPositiveButton(ACCInfo.translate("LOGIN_OK"), null).create();
        dialog.show();
    }

    /**
     * A notice of the login: "DIALOG_EXIT" asks whether to leave the app and finishes the activity
     * when the user confirms; any other key just shows message.
     */
    @Override
    public void showNotice(final String key, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        if ("DIALOG_EXIT".equals(key)) {
            // Only the confirm button finishes the activity; the cancel button just closes the
            // notice.
            builder.setPositiveButton(ACCInfo.translate("LOGIN_OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    activity.finish();
                }
            });
            builder.setNegativeButton(ACCInfo.translate("LOGIN_CANCEL"), null);
        } else {
            builder.setPositiveButton(ACCInfo.translate("LOGIN_OK"), null);
        }
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showDismissableDialog(String message, DialogInterface.OnDismissListener listener) {
        dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(ACCInfo.translate("LOGIN_OK"), null).create();
        // The listener runs however the alert closes: the button, the back key or dismiss().
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    @Override
    public void showProgress(String message) {
        // Any earlier progress dialog is closed first, so this helper shows at most one at a time.
        dismissLoading();
        progress = new ProgressDialog(activity);
        progress.setMessage(message);
        // cancelable is read when the dialog is made; a later setCancelable does not affect a
        // progress dialog already showing.
        progress.setCancelable(cancelable);
        progress.show();
        loading = true;
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            // The progress shows the current statusText, which is empty until setStatusText is
            // called.
            showProgress(statusText);
        } else {
            dismissLoading();
        }
    }

    @Override
    public boolean isBusy() {
        // The helper counts as busy while a progress dialog is up or a login answer is awaited.
        return loading || pendingLogin;
    }

    @Override
    public void dismissLoading() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so refreshView and
        // setStatusText stop touching it.
        progress = null;
        loading = false;
    }

    @Override
    public void dismiss() {
        dismissLoading();
        // Only the last alert is closed here; the progress dialog was already handled above.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submitEnabled = enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void clearFields() {
        // Only the password, hint and error text are cleared; userId and the session values stay.
        password = "";
        hint = "";
        errorMessage = "";
    }

    @Override
    public void refreshView() {
        if (progress != null && progress.isShowing()) {
            progress.setMessage(statusText);
        }
    }

    @Override
    public void onResume() {
        refreshView();
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void release() {
        dismiss();
        // Clearing the field makes getDialog return null after release.
        dialog = null;
    }

    @Override
    public void startPermissionFlow(String bid, LoginResultListener listener, String[] permissions) {
        // The account id is recorded before permissions are asked; the listener is not called
        // here.
        userId = bid == null ? "" : bid;
        showPermissionRequest(permissions);
    }

    @Override
    public void showPermissionRequest(String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            // Activity.requestPermissions needs API level 23; the result arrives in the activity's
            // onRequestPermissionsResult with request code 0, and a null or empty list asks for
            // nothing.
            activity.requestPermissions(permissions, 0);
        }
    }

    /** The trade server's notice of changed accounts: the label of the account in use now. */
    public void updateAccountInfo(String accountLabel) {
        // The label is kept with the other session values, readable as
        // getSessionValue("ACCOUNT_LABEL").
        session.put("ACCOUNT_LABEL", accountLabel);
    }

    /** The activity the helper works on, as a context. */
    public android.content.Context getContext() {
        // The same object as getActivity, typed as a Context.
        return activity;
    }
}
