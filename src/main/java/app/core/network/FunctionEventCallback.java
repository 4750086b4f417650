package app.core.network;

import com.drateto.network.TelegramEvent;

/**
 * Receives connection events (a server channel connected, lost or failed) that PushManager sends
 * to every callback registered with PushManager.register(key, callback).
 */
public interface FunctionEventCallback {
    void onEvent(TelegramEvent event);
}
