/*
 * Receives Firebase Cloud Messaging data payloads, renames their fields into Bundle keys such as
 * SN, ITEM_CODE and DATE, and marks every message as MESSAGE_TYPE MAIL.
 * NotificationUtil.isNotifiable decides whether the message goes any further. onNewToken adds
 * nothing to the base behaviour.
 */
package com.dralavia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drateto.securities.utility.AppLog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drateto.function.object.AppState;
import com.drateto.function.util.NotificationUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;

/**
 * Turns each FCM data message into a Bundle, then either notifies in-app observers or starts
 * MyDrateto with it.
 */
public class FirebaseMessageReceiveService extends FirebaseMessagingService {
    /**
     * Uses the Firebase base class name, so log lines are tagged FirebaseMessagingService rather
     * than with this subclass's name.
     */
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Payload values are logged only when AppLog.level is above 0, each at error level and
        // without its key.
        if (AppLog.level > 0) {
            Log.d(TAG, " ## onMessageReceived = " + message.getFrom());
            for (String key : message.getData().keySet()) {
                Log.e(TAG, " ## fcm data:" + message.getData().get(key));
            }
        }
        String sn = message.getData().get("msgid");
        String msg = message.getData().get("message");
        String type = message.getData().get("msgtype");
        String itemCode = message.getData().get("stkid");
        String date = message.getData().get("ctime");
        String time = message.getData().get("time");
        String loginFlag = message.getData().get("login");
        // A missing login field counts as Y, so LOGIN is true. Any other value, including
        // lowercase y, makes it false because equals is case-sensitive.
        loginFlag = loginFlag == null ? "Y" : loginFlag;

        Bundle b = new Bundle();
        b.putString("MESSAGE_TYPE", "MAIL");
        b.putString("SN", sn);
        b.putString("ITEM_CODE", itemCode);
        b.putString("MESSAGE", msg);
        b.putString("TYPE", type);
        b.putString("DATE", date);
        b.putBoolean("LOGIN", loginFlag.equals("Y"));
        if(NotificationUtil.isNotifiable(this, b)){
            // Hand the message to in-app receivers when any are registered, otherwise open the app
            if(AppState.dispatcher.getNotificationReceiverCount(EnumSet.ObserverType.NOTIFICATION_RECEIVER)!=0){
                // The EventType tag is added only on the observer route, not to the bundle passed
                // to MyDrateto.
                b.putString("EventType", "CheckCustomList");
                AppState.dispatcher.notifyObservers(EnumSet.ObserverType.NOTIFICATION_RECEIVER, b, null);
            }else {
                Intent pending = new Intent(this, MyDrateto.class);
                NotificationUtil.startActivityWith(this, pending, b);
            }
        }
    }

    @Override
    public void onNewToken(String value) {
        super.onNewToken(value);
    }
}
