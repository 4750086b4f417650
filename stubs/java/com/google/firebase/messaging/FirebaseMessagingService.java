// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging):
// a platform Service. FCM is outside this build; a message delivered to the service (an Intent
// whose extras are the FCM bundle, as FCM sends it) is handed to onMessageReceived. Shrunk
// name: q = onNewToken. Not bindable.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    /** Shrunk onNewToken. */
    public void q(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("token")) {
                q(intent.getStringExtra("token"));
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
