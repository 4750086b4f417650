package com.drateto.widget;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's sliding side menu as the TV and screen detail pages drive it: it opens and closes
 * the activity's menu panel (MenuPanel).
 */
public class SlidingMenu {

    private static final Map<Activity, SlidingMenu> MENUS = new WeakHashMap<Activity, SlidingMenu>();

    private final MenuPanel panel;

    private SlidingMenu(Activity activity) {
        this.panel = MenuPanel.of(activity);
    }

    /** The sliding menu of activity (one per activity). */
    public static synchronized SlidingMenu of(Activity activity) {
        SlidingMenu menu = MENUS.get(activity);
        if (menu == null) {
            menu = new SlidingMenu(activity);
            MENUS.put(activity, menu);
        }
        return menu;
    }

    public boolean isOpen() {
        return panel.isOpen();
    }

    /** Opens the menu when it is closed, closes it when it is open. */
    public void toggle() {
        if (panel.isOpen()) {
            panel.close();
        } else {
            panel.open();
        }
    }

    public MenuPanel getPanel() {
        return panel;
    }
}
