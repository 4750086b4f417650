// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics). The analytics
// service is outside this build: events are taken and dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Accepts an event; nothing is sent. */
    public void logEvent(String name, Bundle params) {
        if (name == null) {
            throw new IllegalArgumentException("name");
        }
    }
}
