package com.drateto.variable.object;

import android.util.Log;

import app.core.network.FunctionEventCallback;

import com.drateto.network.PushListener;
import com.drateto.network.TelegramEvent;
import com.drateto.telegram.publish.PublishTelegram;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the servers push to the screens, on the main thread: item updates to every
 * PushListener (addListener / register(listener)), channel state changes as TelegramEvents to
 * every FunctionEventCallback registered under a key (register(key, callback), one per key).
 * Subscribing to codes is PublishTelegram.subscribe.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static PushManager instance;

    private final CopyOnWriteArrayList<PushListener> listeners = new CopyOnWriteArrayList<PushListener>();
    private final Map<String, FunctionEventCallback> eventCallbacks = new LinkedHashMap<String, FunctionEventCallback>();
    private final Map<String, TelegramEvent> lastEvents = new LinkedHashMap<String, TelegramEvent>();

    /** The signed-in account whose pushes (alerts, group changes) the app receives. */
    public String userAccount = "";

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------- push listeners

    public void addListener(PushListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void register(PushListener listener) {
        addListener(listener);
    }

    public void addPushListener(PushListener listener) {
        addListener(listener);
    }

    public void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    public void removePushListener(PushListener listener) {
        removeListener(listener);
    }

    public void unregister(PushListener listener) {
        removeListener(listener);
    }

    public boolean isRegistered(PushListener listener) {
        return listeners.contains(listener);
    }

    public boolean hasListener(PushListener listener) {
        return isRegistered(listener);
    }

    public boolean containsListener(PushListener listener) {
        return isRegistered(listener);
    }

    public boolean hasPushListener(PushListener listener) {
        return isRegistered(listener);
    }

    public boolean contains(PushListener listener) {
        return isRegistered(listener);
    }

    public int getListenerCount() {
        return listeners.size();
    }

    // ---------------------------------------------------------------- event callbacks

    /** Registers (or replaces) the connection-event callback kept under key. */
    public void register(String key, FunctionEventCallback callback) {
        synchronized (eventCallbacks) {
            eventCallbacks.put(key, callback);
        }
    }

    public void unregister(String key) {
        synchronized (eventCallbacks) {
            eventCallbacks.remove(key);
        }
    }

    public boolean isRegistered(String key) {
        synchronized (eventCallbacks) {
            return eventCallbacks.containsKey(key);
        }
    }

    // ---------------------------------------------------------------- state

    /**
     * True when the channel's server is connected (PublishTelegram tries once to connect when it
     * is not).
     */
    public boolean isConnected(String channel) {
        return PublishTelegram.getInstance().isConnected(channel);
    }

    public boolean isSubscribed(String channel, String code) {
        return PublishTelegram.getInstance().isSubscribed(channel, code);
    }

    /** The last state event seen for the channel, or null before any. */
    public TelegramEvent getLastEvent(String channel) {
        synchronized (lastEvents) {
            return lastEvents.get(channel);
        }
    }

    /** Stops every push: all subscriptions of every channel are ended. Listeners stay. */
    public void stop() {
        PublishTelegram.getInstance().unsubscribeAll();
    }

    /** Stops every push and drops all listeners and callbacks. */
    public void release() {
        stop();
        listeners.clear();
        synchronized (eventCallbacks) {
            eventCallbacks.clear();
        }
    }

    // ---------------------------------------------------------------- delivery (main thread)

    public void dispatchPush(String channel, String key, byte[] data) {
        for (PushListener l : listeners) {
            try {
                l.onPush(channel, key, data);
            } catch (RuntimeException e) {
                Log.e(TAG, "push listener failed on " + channel + "/" + key, e);
            }
        }
    }

    public void dispatchStatus(String channel, String message) {
        for (PushListener l : listeners) {
            l.onError(channel, message);
        }
    }

    public void dispatchEvent(TelegramEvent event) {
        List<FunctionEventCallback> copy;
        synchronized (lastEvents) {
            lastEvents.put(event.channel, event);
        }
        synchronized (eventCallbacks) {
            copy = new ArrayList<FunctionEventCallback>(eventCallbacks.values());
        }
        for (FunctionEventCallback c : copy) {
            c.onEvent(event);
        }
    }
}
