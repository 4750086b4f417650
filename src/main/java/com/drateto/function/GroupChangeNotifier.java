package com.drateto.function;

import com.drateto.function.object.DataReadyListener;
import com.drateto.function.util.CustomListDb;

/**
 * Tells the page that shows a custom group (one listener at a time) when the stored groups
 * changed (CustomListDb.notifyChanged), so it reloads its codes and quotes.
 */
public final class GroupChangeNotifier {

    private static DataReadyListener listener;

    private static final CustomListDb.ChangeListener FORWARDER = new CustomListDb.ChangeListener() {
        @Override
        public void onCustomListChanged() {
            notifyReady();
        }
    };

    static {
        CustomListDb.addChangeListener(FORWARDER);
    }

    private GroupChangeNotifier() {
    }

    /** Sets the listener; null stops the notices. */
    public static synchronized void setListener(DataReadyListener l) {
        listener = l;
    }

    /** The groups changed: the listener's onDataReady("0", ""). */
    public static void notifyReady() {
        DataReadyListener l;
        synchronized (GroupChangeNotifier.class) {
            l = listener;
        }
        if (l != null) {
            l.onDataReady("0", "");
        }
    }

    /** Loading the groups failed: the listener's onError. */
    public static void notifyError(String message) {
        DataReadyListener l;
        synchronized (GroupChangeNotifier.class) {
            l = listener;
        }
        if (l != null) {
            l.onError(message);
        }
    }
}
