package core.base.network;

import com.drateto.network.http.HttpTask;

/**
 * Sends the app's HTTP requests, each on its own thread; the answer goes to the request's
 * callback.
 */
public final class NetworkClient {

    private NetworkClient() {
    }

    public static void send(HttpTask task) {
        task.start();
    }
}
