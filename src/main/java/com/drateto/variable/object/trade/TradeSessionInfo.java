package com.drateto.variable.object.trade;

/**
 * The signed-in trade session's settings that pages change while it runs.
 */
public class TradeSessionInfo {

    /**
     * Background-action flags, eight "1"/"0" values: notify, prompt, sound and vibrate for
     * notifications, then the same four for deal reports.
     */
    private String[] actionSettings;

    public synchronized void setActionSettings(String[] settings) {
        this.actionSettings = settings == null ? null : settings.clone();
    }

    public synchronized String[] getActionSettings() {
        return actionSettings == null ? null : actionSettings.clone();
    }
}
