package com.drateto.function.service;

import android.content.Context;
import android.content.Intent;

import com.drateto.telegram.publish.PublishTelegram;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's background work after login: the services it started and the telegrams still under
 * way. start() is called once the login has finished, stop()/stopAll() when the app leaves.
 */
public class ServiceManager {

    private static ServiceManager instance;

    private Context context;
    private boolean running;
    private final List<Intent> startedServices = new ArrayList<Intent>();

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /** Marks the background work running for the app of context. */
    public synchronized void start(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        running = true;
    }

    /** Starts an Android service on the app's behalf; stop() stops it again. */
    public synchronized void startService(Intent intent) {
        if (context == null) {
            return;
        }
        context.startService(intent);
        startedServices.add(intent);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Stops the started services and drops the telegrams still waiting for an answer. */
    public synchronized void stop() {
        if (context != null) {
            for (Intent intent : startedServices) {
                context.stopService(intent);
            }
        }
        startedServices.clear();
        PublishTelegram.getInstance().cancelAll();
        running = false;
    }

    public synchronized void stopAll() {
        stop();
    }

    /** stop() and forgets the app's context; the next start() begins anew. */
    public synchronized void shutdown() {
        stop();
        context = null;
    }
}
