package com.drateto.trade.account;

import android.app.Activity;
import android.app.ProgressDialog;

import com.drateto.securities.accounts.AccountRequester;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The trade library's requests for the account pages: the loading dialog on the trade activity
 * and the links a page opens.
 */
public class TPRequestHelper {

    private final TPLibAdapter adapter;
    private ProgressDialog progressDialog;

    TPRequestHelper(TPLibAdapter adapter) {
        this.adapter = adapter;
    }

    /** The activity the trade pages run in, null before one has asked for the adapter. */
    public Activity getActivity() {
        return adapter.tradeApi == null ? null : adapter.tradeApi.getActivity();
    }

    /** Shows a loading dialog with message (replacing one already shown). */
    public void showProgressDialog(final String message) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(message);
                    return;
                }
                if (!activity.isFinishing()) {
                    progressDialog = ProgressDialog.show(activity, null, message, true, true);
                }
            }
        });
    }

    public void dismissProgressDialog() {
        Activity activity = getActivity();
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        };
        if (activity != null) {
            activity.runOnUiThread(dismiss);
        } else {
            dismiss.run();
        }
    }

    /** Asks for the function of a page's link (see AccountRequester); the answer goes to listener. */
    public void requestUrl(AccountRequester.AccountEventListener listener, String url) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        int q = url.indexOf('?');
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String function = (q >= 0 ? url.substring(0, q) : url).replace("@", "").trim();
        AccountRequester.send(function, fields, url, listener, null);
    }

    /** Same as showProgressDialog. */
    public void showProgress(String message) {
        showProgressDialog(message);
    }

    /** Same as dismissProgressDialog. */
    public void hideProgress() {
        dismissProgressDialog();
    }

    /** Asks for the information page of a link; its answer goes to listener, which shows it. */
    public void showInfoDialog(AccountRequester.AccountEventListener listener, String url) {
        requestUrl(listener, url);
    }

    /** Same as dismissProgressDialog. */
    public void dismissProgress() {
        dismissProgressDialog();
    }

    /**
     * Sends a page's request (a function link, see requestUrl) for listener; the answer goes to
     * its onTelegramReceived.
     */
    public void send(final com.drateto.securities.phone.login.LoginListener listener, String telegram) {
        requestUrl(new AccountRequester.AccountEventListener() {
            @Override
            public void onTelegramReceived(com.drateto.securities.tpparser.TPTelegramData data) {
                listener.onTelegramReceived(data);
            }

            @Override
            public void onShowMessage(String interfaceMessage) {
                listener.onMessage("NOTICE", interfaceMessage);
            }

            @Override
            public void onRequestTimeout(String funcId, String message) {
                com.drateto.securities.tpparser.TPTelegramData data = new com.drateto.securities.tpparser.TPTelegramData();
                data.funcID = funcId;
                data.parse_funcID = funcId;
                data.gatewayCode = -1;
                data.message = "發送帳務電文逾時!";
                listener.onTelegramReceived(data);
            }
        }, telegram);
    }

    /** Sends a prepared telegram (a page's link) of the one-list account page; the answer goes to listener. */
    public void showAlert(AccountRequester.AccountEventListener listener, String tp) {
        requestUrl(listener, tp);
    }
}
