package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;

import com.drateto.securities.object.ActionCallback;

/**
 * The trade login dialog (step 3 of the registration: the user types the short password). The host
 * app's subclass builds the rows; show() builds and shows the dialog on the helper's activity.
 */
public abstract class TPLoginDialog {

    protected final ITPLoginHelper tpLoginHelper;
    protected final LoginResultListener resultListener;
    protected final ITPNotification notification;
    protected final TPLoginInfo loginInfo;
    protected final ActionCallback callback;
    protected final Activity activity;

    public TPLoginDialog(ITPLoginHelper helper, LoginResultListener resultListener,
                         ITPNotification notification, TPLoginInfo loginInfo, ActionCallback callback) {
        this.tpLoginHelper = helper;
        this.resultListener = resultListener;
        this.notification = notification;
        this.loginInfo = loginInfo;
        this.callback = callback;
        this.activity = helper.getActivity();
    }

    /** Builds the dialog and shows it; autoLogin logs in as soon as the fields are filled. */
    protected abstract AlertDialog createDialog(Context context, boolean autoLogin);

    /** The row where the user enters the account. */
    protected abstract ViewGroup createAccountRow();

    /** The row where the user enters the password. */
    protected abstract ViewGroup createPasswordRow();

    public AlertDialog show(boolean autoLogin) {
        return createDialog(activity, autoLogin);
    }
}
