package com.drateto.function.push;

import android.content.Context;

import com.drateto.function.service.ServiceManager;

/**
 * The push-notification side of the login: binds the app's context and starts the push service
 * (ServiceManager) once the server data enabled push.
 */
public final class PushController {

    private static PushController instance;

    private Context context;
    private boolean started;

    private PushController() {
    }

    public static synchronized PushController getInstance() {
        if (instance == null) {
            instance = new PushController();
        }
        return instance;
    }

    public synchronized void bind(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void start() {
        if (context == null || started) {
            return;
        }
        started = true;
        ServiceManager.getInstance().start(context);
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
