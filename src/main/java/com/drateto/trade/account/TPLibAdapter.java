package com.drateto.trade.account;

import android.content.Context;

import com.drateto.securities.object.Message;

/**
 * The trade library's link to its host activity: the trade service it talks to and the context
 * it works in. One shared instance, set up by init when the host activity starts.
 */
public class TPLibAdapter {

    private static TPLibAdapter instance;

    public final TPService tpService = new TPService();
    /** The settings the trade server sent, under the name the account pages use (the trade service). */
    public final TPService config = tpService;
    private final Context context;

    private TPLibAdapter(Context context) {
        this.context = context;
    }

    /** Binds the trade library to host and loads its message texts; replaces an earlier binding. */
    public static synchronized TPLibAdapter init(Context host) {
        instance = new TPLibAdapter(host);
        Message.getInstance().load(host);
        return instance;
    }

    /** The shared instance; init must have run. */
    public static synchronized TPLibAdapter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TPLibAdapter.init has not run");
        }
        return instance;
    }

    /** The login helper of the activity the trade pages run in (getInstance(Activity) sets it). */
    public TPLoginHelper tradeApi;
    /** The login helper under the name the web account page uses (set with tradeApi). */
    public TPLoginHelper connection;
    /** Sends the account pages' forms and certificate requests to the trade server. */
    public final TPFormHandler responseHandler = new TPFormHandler();
    /** The account pages' requests and loading dialog. */
    public final TPRequestHelper tpHelper = new TPRequestHelper(this);
    /** The same requests under the name the tabbed account page uses. */
    public final TPRequestHelper tpLib = tpHelper;
    /** The same requests under the name the one-list account page uses. */
    public final TPRequestHelper accountViewer = tpHelper;
    /** The same requests under the name the order frame uses. */
    public final TPRequestHelper service = tpHelper;

    /**
     * The shared instance (set up with activity when init has not run yet), its login helper
     * working on activity.
     */
    public static synchronized TPLibAdapter getInstance(android.app.Activity activity) {
        TPLibAdapter adapter = with(activity.getApplicationContext());
        if (adapter.tradeApi == null || adapter.tradeApi.getActivity() != activity) {
            adapter.tradeApi = new TPLoginHelper(activity);
        }
        adapter.connection = adapter.tradeApi;
        return adapter;
    }

    /** The shared instance, set up with context when init has not run yet. */
    public static synchronized TPLibAdapter with(Context context) {
        return instance != null ? instance : init(context);
    }

    public Context getContext() {
        return context;
    }

    /** Starts over for a new login: reloads the message texts and forgets the user and account. */
    public void refresh() {
        Message.getInstance().clear();
        Message.getInstance().load(context);
        tpService.clearUser();
    }

    // ---- futures/options order pages

    /** The trade service under the name the futures/options pages use. */
    public final TPService manager = tpService;

    /**
     * Where the certificate-apply step (LoginStepListener) reports: its message
     * LoginStepListener.MSG_CA_APPLIED (arg1 1 when a certificate was stored) is shown as a toast.
     */
    public final android.os.Handler callback = new android.os.Handler(android.os.Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == com.drateto.securities.phone.login.LoginStepListener.MSG_CA_APPLIED && context != null) {
                android.widget.Toast.makeText(context, msg.arg1 == 1 ? "憑證已申請完成" : String.valueOf(msg.obj),
                        android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    };
    /** tpService and callback under the names the style-3 futures / option order pages use. */
    public final TPService settings = tpService;
    public final android.os.Handler listener = callback;
    public final TPService tpConfig = tpService;
    public final android.os.Handler loginCallback = callback;
    /** The trade service and the login answer handler under the names the futures order page of order style 2 uses. */
    public final TPService tpManager = tpService;
    public final android.os.Handler loginHandler = callback;

    /** The trade service and the main-thread callback under the names the stock order page uses. */
    public final TPService session = tpService;
    public final android.os.Handler handler = callback;
}
