/*
 * Per-host UI state is kept in static weak-keyed maps: the bottom menu layout, an integer kind, a
 * special-mode flag and a flag string, each set and read by host object. Entries vanish once a
 * host is no longer strongly reachable. The menu itself is held only through a WeakReference, so
 * getMenu can return null after the layout is collected even while its host lives. Every method is
 * synchronized on the class because WeakHashMap is not thread-safe.
 */
package com.drateto.function.object;

import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The bottom menu (order buttons) each host shows under its current page: a page lays out its own
 * bottom bar and hands it to the host (IFunction.setupBottomMenu), which keeps it here.
 */
public final class BottomMenuRegistry {

    private static final Map<Object, WeakReference<RelativeLayout>> MENUS = new WeakHashMap<Object, WeakReference<RelativeLayout>>();
    private static final Map<Object, Boolean> SPECIAL = new WeakHashMap<Object, Boolean>();
    private static final Map<Object, String> FLAGS = new WeakHashMap<Object, String>();

    private BottomMenuRegistry() {
    }

    public static synchronized void setMenu(Object host, RelativeLayout menu) {
        MENUS.put(host, new WeakReference<RelativeLayout>(menu));
    }

    public static synchronized RelativeLayout getMenu(Object host) {
        WeakReference<RelativeLayout> ref = MENUS.get(host);
        return ref == null ? null : ref.get();
    }

    private static final Map<Object, Integer> KINDS = new WeakHashMap<Object, Integer>();

    public static synchronized void setKind(Object host, int kind) {
        KINDS.put(host, kind);
    }

    public static synchronized int getKind(Object host) {
        Integer kind = KINDS.get(host);
        // An unset kind reads as 0 and an unset special mode as false, so callers can't tell unset
        // from explicitly cleared.
        return kind == null ? 0 : kind;
    }

    public static synchronized void setSpecialMode(Object host, boolean special) {
        SPECIAL.put(host, special);
    }

    public static synchronized boolean isSpecialMode(Object host) {
        Boolean special = SPECIAL.get(host);
        return special != null && special;
    }

    public static synchronized void setStockFlags(Object host, String flags) {
        FLAGS.put(host, flags);
    }

    public static synchronized String getStockFlags(Object host) {
        return FLAGS.get(host);
    }
}
