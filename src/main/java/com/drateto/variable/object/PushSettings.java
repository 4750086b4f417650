package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/**
 * The push settings under the name the classical pages use: a view of PushManager's push message
 * kinds, which PushManager creates as PushSettings.Item.
 */
public final class PushSettings {

    /** A push message kind (see PushManager.PushSettingItem). */
    public static class Item extends PushManager.PushSettingItem {
        public Item(String type, String name, boolean open, boolean enabled) {
            super(type, name, open, enabled);
        }
    }

    private static final PushSettings INSTANCE = new PushSettings();

    private PushSettings() {
    }

    public static PushSettings getInstance() {
        return INSTANCE;
    }

    /** PushManager's push message kinds, in order. */
    public List<Item> getItems() {
        List<Item> list = new ArrayList<Item>();
        for (PushManager.PushSettingItem i : PushManager.getInstance().getItems()) {
            list.add((Item) i);
        }
        return list;
    }

    public boolean isEnabled() {
        return PushManager.getInstance().isEnabled();
    }
}
