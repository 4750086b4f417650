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

    /**
     * The shared instance (set up with activity when init has not run yet), its login helper
     * working on activity.
     */
    public static synchronized TPLibAdapter getInstance(android.app.Activity activity) {
        TPLibAdapter adapter = with(activity);
        if (adapter.tradeApi == null || adapter.tradeApi.getActivity() != activity) {
            adapter.tradeApi = new TPLoginHelper(activity);
        }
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
}
