/*
 * Turns pushed text into alert records. onPush decodes each payload, keeps only the lines that
 * carry ALERT_TYPE= and parses each one into a Bundle. It then adds the Bundle to the in-memory
 * list, writes it to the alert database and posts a notification, in that order. The single
 * instance is created and registered under the class lock, and triggered() hands callers a copy
 * rather than the live list.
 */
package com.drateto.variable.object;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.drateto.finance.sqlite.AlertDatabase;
import com.drateto.finance.sqlite.record.AlertRecord;
import com.drateto.network.PushListener;
import com.drateto.telegram.parser.ParserTelegram;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives the price alerts the push server sends when a condition the user set is met: a pushed
 * item whose text carries ALERT_TYPE (with ALERT_VALUE, ALERT_NAME and ALERT_MSG). Each is kept in
 * the alert history (AlertDatabase), listed in triggered(), and shown as a notification.
 * install() registers it with PushManager once.
 */
public final class AlertMonitor implements PushListener {

    /**
     * The channel with this id is created in notifyUser the first time the system reports it
     * missing.
     */
    private static final String CHANNEL_ID = "price_alert";
    private static AlertMonitor instance;

    private final Context context;
    private final List<Bundle> triggered = new ArrayList<Bundle>();
    /**
     * Each posted notification takes the next id from this counter, starting at 1000, so a new
     * alert is added beside earlier ones instead of replacing them; the counter restarts with each
     * process.
     */
    private int notificationId = 1000;

    private AlertMonitor(Context context) {
        // The long-lived instance keeps the application context rather than the caller's, falling
        // back to the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Starts receiving triggered alerts (once per process). */
    public static synchronized AlertMonitor install(Context context) {
        // Only the first call creates and registers; later calls return the existing instance and
        // ignore their context argument.
        if (instance == null) {
            instance = new AlertMonitor(context);
            PushManager.getInstance().addListener(instance);
        }
        return instance;
    }

    /** The monitor, or null before install. */
    public static synchronized AlertMonitor getInstance() {
        return instance;
    }

    /** The alerts triggered in this run, oldest first: ItemCode, ItemName, ConditionType, ConditionValue, Message. */
    public synchronized List<Bundle> triggered() {
        // The copy is taken under the same lock that onPush uses for adding.
        return new ArrayList<Bundle>(triggered);
    }

    @Override
    public void onPush(String channel, String key, byte[] data) {
        if (data == null) {
            return;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        // One push may carry several alerts, one per line; a key absent from a line leaves a null
        // under its Bundle name.
        for (String line : text.split("\n")) {
            if (!line.contains("ALERT_TYPE=")) {
                continue;
            }
            Map<String, String> f = ParserTelegram.parsePairs(line.trim());
            Bundle alert = new Bundle();
            alert.putString("ItemCode", f.get("CODE"));
            alert.putString("ItemName", f.get("NAME"));
            alert.putString("ConditionType", f.get("ALERT_TYPE"));
            alert.putString("ConditionValue", f.get("ALERT_VALUE"));
            alert.putString("Message", f.get("ALERT_MSG"));
            // Only the list change is locked; recording and notifying run outside the lock.
            synchronized (this) {
                triggered.add(alert);
            }
            record(alert);
            notifyUser(alert);
        }
    }

    private void record(Bundle alert) {
        AlertRecord r = new AlertRecord();
        String now = String.valueOf(System.currentTimeMillis());
        // The id joins the current milliseconds, code and condition type, e.g. "<ms>_2330_UP"; two
        // alerts of the same code and type within one millisecond get equal ids.
        r.setId(now + "_" + alert.getString("ItemCode") + "_" + alert.getString("ConditionType"));
        r.setTime(now);
        r.setAppCode(GlobalConfig.appCode);
        r.setUserId(GlobalConfig.userId);
        r.setCondition(alert.getString("Message"));
        r.setItemName(alert.getString("ItemName") + "(" + alert.getString("ItemCode") + ")");
        r.setItemCode(alert.getString("ItemCode"));
        AlertDatabase db = new AlertDatabase(context);
        // The database is opened per alert and closed in finally even when the insert throws.
        try {
            db.insertAlertRecord(r);
        } finally {
            db.close();
        }
    }

    private void notifyUser(Bundle alert) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Price alerts", NotificationManager.IMPORTANCE_DEFAULT));
        }
        android.app.Notification n = new android.app.Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(alert.getString("ItemName") + " " + alert.getString("ItemCode"))
                .setContentText(alert.getString("Message"))
                .setAutoCancel(true)
                .build();
        // Post-increment: this alert uses the current id and the next alert gets one more.
        nm.notify(notificationId++, n);
    }
}
