package com.drateto.function;

import com.drateto.function.object.DataReadyListener;
import com.drateto.function.util.CustomListDb;

/**
 * Tells the page that shows a custom group when the stored groups changed
 * (CustomListDb.notifyChanged), so it reloads its codes and quotes. A list page sets its listener
 * when its view is made and sets null when its view goes; when one list page replaces another, the
 * new one's listener comes before the old one's null, so a null drops the earliest listener and the
 * notices go to the latest.
 */
public final class GroupChangeNotifier {

    private static final java.util.LinkedList<DataReadyListener> listeners = new java.util.LinkedList<>();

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

    /** Adds the listener; null drops the earliest one. */
    public static synchronized void setListener(DataReadyListener l) {
        if (l != null) {
            listeners.add(l);
        } else if (!listeners.isEmpty()) {
            listeners.removeFirst();
        }
    }

    /** The groups changed: the listener's onDataReady("0", ""). */
    public static void notifyReady() {
        DataReadyListener l;
        synchronized (GroupChangeNotifier.class) {
            l = listeners.peekLast();
        }
        if (l != null) {
            l.onDataReady("0", "");
        }
    }

    /** Loading the groups failed: the listener's onError. */
    public static void notifyError(String message) {
        DataReadyListener l;
        synchronized (GroupChangeNotifier.class) {
            l = listeners.peekLast();
        }
        if (l != null) {
            l.onError(message);
        }
    }
}
