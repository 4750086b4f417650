package com.drateto.variable.object;

/**
 * The push settings under the name some pages use: getInstance() and PushSettingItem are
 * PushManager's (the same instance and items).
 */
public final class PushSettingManager extends PushManager {

    private PushSettingManager() {
    }
}
