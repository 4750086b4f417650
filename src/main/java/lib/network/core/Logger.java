package lib.network.core;

import android.util.Log;

/** The network layer's debug log (tag "Network"). */
public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Log.d("Network", message);
    }
}
