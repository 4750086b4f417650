/*
 * Interface of a serializable login helper. Its methods cover login requests and cancellation,
 * credentials and session values, certificate checks through the certificate and CA-order types,
 * dialogs and status text, and lifecycle and android.os.Message callbacks. It fixes only
 * signatures, so call order and null handling depend on each implementation.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.drateto.securities.certificate.CertificateHelper;
import com.drateto.securities.certificate.CertificateInfo;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ActionCallback;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;

import java.io.Serializable;

/**
 * Extending Serializable lets implementations be passed as a Serializable extra. Actual
 * serialization still fails at runtime with NotSerializableException if any non-transient field of
 * the implementation cannot be serialized.
 */
public interface ITPLoginHelper extends Serializable {
    void requestLogin(String bid, TPLogin.LoginCallback listener);

    boolean hasPendingLogin();

    void setErrorMessage(String message);

    void clearSession();

    String getSessionToken();

    void cancelLogin();

    String getPassword();

    /**
     * All four parameters are Strings, so swapping them compiles without error. Callers must keep
     * the order bid, passwordHash, userIp, extra.
     */
    void saveCredentials(String bid, String passwordHash, String userIp, String extra);

    boolean verifyCertificate(UserInfo userInfo, CertificateInfo certInfo, ICACallBack.CAType caType, String statusJson, int step);

    void showLoginDialog(LoginResultListener listener, String extra);

    TPLoginDialog createLoginDialog(LoginResultListener listener, ITPNotification notification, ActionCallback callback);

    void setUserInfo(UserInfo info);

    TPLoginAction getLoginAction();

    LoginTask createLoginTask(TPLoginInfo loginInfo, UserInfo userInfo, ActionCallback callback);

    ICAOrder.CAOrderHandler getCAOrderHandler();

    void setStatusText(String text);

    boolean isConnected();

    void resetState();

    int getErrorCode(String errorCode);

    void updateOptions(String[] options);

    void setTitle(String title);

    Object getSessionValue(String key);

    void setRememberLogin(boolean remember);

    int resolveCode(int code);

    void showDismissableDialog(String message, DialogInterface.OnDismissListener listener);

    void setHint(String hint);

    void startPermissionFlow(String bid, LoginResultListener listener, String[] permissions);

    void sendCertificateRequest(LoginListener listener, int amount, String optionSelect, String expr, String extra);

    boolean validateTelegram(TPTelegramData telegramData);

    void release();

    void finishLogin();

    Object getExtra();

    boolean handleStatus(ICAOrder.Status status, Object data);

    void sendRequest(LoginListener listener, String request);

    void showMessage(String message);

    boolean isCertificateValid();

    void setTag(Object tag);

    void onLoginCancel();

    void showNotice(String message, String url);

    void setPassword(String password);

    /**
     * Unlike verifyCertificate, certInfo is typed Object here, so an implementation has to check
     * or cast it.
     */
    boolean handleResult(Message result, Object certInfo);

    boolean isBusy();

    void setLoading(boolean loading);

    boolean isValidInput(String input);

    void setSubmitEnabled(boolean enabled);

    void dismiss();

    void showPermissionRequest(String[] permissions);

    boolean isCancelled();

    void setMessage(String message);

    void showToast(String message);

    void dismissLoading();

    void onResume();

    void refreshView();

    void showProgress(String message);

    void setEnabled(boolean enabled);

    void onInitialized();

    void showError(String errorCode, String message, String extra);

    boolean isRememberLogin();

    void onDestroy();

    void clearFields();

    void setStepListener(TPLogin.StepListener listener);

    /**
     * Activity and Dialog are not Serializable, so an implementation holding them in non-transient
     * fields cannot be serialized.
     */
    Activity getActivity();

    int parseResult(String resultJson);

    boolean initialize(Context context, LoginStepListener stepListener);

    ICAOrder.CAStatusCode getCAStatus();

    boolean processNotification(int type, ITPNotification notification, ActionCallback callback);

    void setServer(String server, String certificate);

    Dialog getDialog();

    void updateLoginState(int status, TPLoginAction.Status action, Object data);

    CertificateHelper getCertificateHelper();

    void setCancelable(boolean cancelable);

    void setAccountNo(String accountNo);

    void handleMessage(Message message);

    void setUserCredentials(String id, String password);

    long getTimeout();

}
