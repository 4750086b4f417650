package com.drateto.function.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's event dispatcher: it holds the values pages hand over to each other by page name and
 * key, and whether the app runs in offline mode (no quote server; init() starts that mode after
 * login). stop/reset (and their other names) end it when the app leaves.
 */
public class AppEventDispatcher {

    private static AppEventDispatcher instance;

    /** True while the app runs without its quote server (offline mode). */
    public boolean offlineMode = false;

    private Context context;
    private boolean running;
    private final Map<String, Map<String, Object>> values = new LinkedHashMap<String, Map<String, Object>>();

    public static synchronized AppEventDispatcher getInstance() {
        if (instance == null) {
            instance = new AppEventDispatcher();
        }
        return instance;
    }

    /** Starts the dispatcher for the app of context in offline mode. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        offlineMode = true;
        running = true;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Keeps value under the page and key for the page that reads it. */
    public synchronized void put(String page, String key, Object value) {
        Map<String, Object> map = values.get(page);
        if (map == null) {
            map = new LinkedHashMap<String, Object>();
            values.put(page, map);
        }
        map.put(key, value);
    }

    public synchronized Object get(String page, String key) {
        Map<String, Object> map = values.get(page);
        return map == null ? null : map.get(key);
    }

    /** Ends dispatching; the values are kept until reset(). */
    public synchronized void stop() {
        running = false;
    }

    /** Drops every value and leaves offline mode. */
    public synchronized void reset() {
        values.clear();
        offlineMode = false;
    }

    public synchronized void stopAll() {
        stop();
    }

    public synchronized void clearAll() {
        reset();
    }

    /** stop() and reset() and forgets the app's context. */
    public synchronized void shutdown() {
        stop();
        reset();
        context = null;
    }

    public synchronized void release() {
        shutdown();
    }

    /** The request code of pages the dispatcher opens for a result. */
    public static final int REQUEST_CODE = 0x4145;
    /** REQUEST_CODE under the name the stock news list uses. */
    public static final int requestCode = REQUEST_CODE;

    /** Notes that a page opened through the dispatcher came back to page (kept as its "Result"). */
    public synchronized void handleResult(android.app.Activity activity, String page, int requestCode) {
        put(page, "Result", Integer.valueOf(requestCode));
    }

    /** handleResult under the name the finance analysis page uses. */
    public void handleActivityResult(android.app.Activity activity, String page, int requestCode) {
        handleResult(activity, page, requestCode);
    }

    /** Records that a page (by its function id) was entered from a menu. */
    public void recordEntry(android.app.Activity activity, String functionId) {
        record("ENTRY", functionId, activity == null ? "" : activity.getClass().getSimpleName());
    }

    /** Records that a function of the stock information menu was chosen (its function id). */
    public void recordFunction(android.app.Activity activity, String functionId) {
        record("FUNCTION", functionId, activity == null ? "" : activity.getClass().getSimpleName());
    }

    /** Records that a function of the stock detail's menu was chosen (its code). */
    public void dispatch(String functionCode) {
        record("MENU", functionCode, "StockDetail");
    }

    /** Same as handleResult (the RT diagram's name, through RequestCodeHelper). */
    public void handle(android.app.Activity activity, String page, int requestCode) {
        handleResult(activity, page, requestCode);
    }

    /** Same as handleResult (the deal-volume page's name). */
    public void handleEvent(android.app.Activity activity, String page, int requestCode) {
        handleResult(activity, page, requestCode);
    }

    /** Records the frequency (its index) chosen on a chart page's picker. */
    public void dispatch(android.app.Activity activity, int frequencyIndex) {
        record("FREQUENCY", String.valueOf(frequencyIndex), activity == null ? "" : activity.getClass().getSimpleName());
    }

    /** Same as handleResult. */
    public void dispatch(android.app.Activity activity, String page, int requestCode) {
        handleResult(activity, page, requestCode);
    }

    /** The events recorded so far, each {kind, serial, type}, oldest first. */
    private final java.util.List<String[]> records = new java.util.ArrayList<String[]>();

    /** Records an event of the pages (e.g. "02": a personal message was opened) for the app's statistics. */
    public synchronized void record(String kind, String serial, String type) {
        records.add(new String[]{kind, serial, type});
    }

    public synchronized java.util.List<String[]> getRecords() {
        return new java.util.ArrayList<String[]>(records);
    }

    /** REQUEST_CODE under the names the detail pages use (best five, refresh, events). */
    public static final int BEST_FIVE_EVENT = REQUEST_CODE;
    public static final int REFRESH_REQUEST_CODE = REQUEST_CODE;
    public static final int eventRequestCode = REQUEST_CODE;

    /** The request code of the trend analysis page opened for a result. */
    public static final int REQUEST_TREND_ANALYSIS = 0x4146;

    /**
     * Opens the function page named page (its FunctionEvent) through the host activity's dispatch,
     * as a menu tap does, and notes requestCode as that page's "Result". Returns false when the
     * activity cannot open pages.
     */
    public boolean openFunction(android.app.Activity activity, String page, int requestCode) {
        handleResult(activity, page, requestCode);
        if (!(activity instanceof com.drateto.variable.object.IFunction)) {
            return false;
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("FunctionEvent", page);
        bundle.putInt("RequestCode", requestCode);
        ((com.drateto.variable.object.IFunction) activity).doFunctionEvent(bundle);
        return true;
    }

    /** An event a page reports to the app (e.g. "changeShowMode" with its details), kept with the records. */
    public synchronized void sendEvent(String name, org.json.JSONObject info) {
        records.add(new String[]{name, "", info == null ? "" : info.toString()});
        // the mode chosen on the ShowMode page is the one the settings' mode row shows and the
        // warrant pages' build number (and the list and option pages' look)
        if ("changeShowMode".equals(name) && info != null) {
            com.drateto.variable.object.GlobalConfig.showMode = info.optInt("to", com.drateto.variable.object.GlobalConfig.showMode);
            app.core.init.AppInit.followBuildNumber();
        }
    }

    /** A page's usage event (page, key, value), kept with the records. */
    public synchronized void logEvent(String page, String key, String value) {
        record(page, key, value);
    }

    /** Records that a function of the stock information menu was chosen (its id). */
    public void dispatch(android.app.Activity activity, String functionId) {
        recordFunction(activity, functionId);
    }

    /** Records an event of a page (e.g. "stockInfoContent" with the function and stock shown). */
    public void dispatch(String page, org.json.JSONObject detail) {
        record(page, detail == null ? "" : detail.toString(), "");
    }

    /** logEvent under the finance list's name. */
    public void log(String page, String key, String value) {
        logEvent(page, key, value);
    }

    /** Records that the page at index of a detail frame's functions was shown (reselected: its tab was tapped again) for item. */
    public void onPageShown(String[] functions, int index, boolean reselected, com.drateto.variable.object.STKItem item) {
        String function = functions != null && index >= 0 && index < functions.length ? functions[index] : "";
        record(reselected ? "PAGE_RESELECTED" : "PAGE", function, item == null || item.code == null ? "" : item.code);
    }
}
