package com.drateto.variable.object.trade;

/**
 * The trade session's settings that pages change while it runs.
 */
public class TradeSessionInfo {

    /** A finished login signed this session in (TPLoginHelper.finishLogin). */
    private volatile boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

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

    /** The auto logout time choice (a position in getTimeOptions()). */
    private int autoLogoutTime = 0;

    /** The labels of the auto logout times the session offers, or null for the app's own list. */
    private String[] timeOptions;

    public synchronized int getAutoLogoutTime() {
        return autoLogoutTime;
    }

    public synchronized void setAutoLogoutTime(int position) {
        this.autoLogoutTime = position;
    }

    public synchronized String[] getTimeOptions() {
        return timeOptions == null ? null : timeOptions.clone();
    }

    public synchronized void setTimeOptions(String[] options) {
        this.timeOptions = options == null ? null : options.clone();
    }

    /** The trade side's texts (from its server), by key. */
    private final java.util.Properties messages = new java.util.Properties();

    public synchronized void setMessages(java.util.Properties values) {
        messages.clear();
        if (values != null) {
            messages.putAll(values);
        }
    }

    /** The trade side's text under key, or "" when it has none. */
    public synchronized String getMessage(String key) {
        return messages.getProperty(key, "");
    }

    /** getMessage under the name the stock detail frame uses. */
    public String getString(String key) {
        return getMessage(key);
    }

    /** Odd-lot orders are open to the signed-in account (the trade server's "ODDLOT_ENABLED", Y by default). */
    public synchronized boolean isOddLotEnabled() {
        return !"N".equalsIgnoreCase(messages.getProperty("ODDLOT_ENABLED", "Y"));
    }

    /** isTradeEnabled under the screen detail's name (a trade session is signed in). */
    public boolean isActive() {
        return isTradeEnabled();
    }

    /** isOddLotEnabled under the classic detail's name (odd-lot orders may be placed). */
    public boolean isVoiceEnabled() {
        return isOddLotEnabled();
    }

    /** Trading from the quote pages is open: this session, TradeManager.TradeSession, is signed in. */
    public boolean isTradeEnabled() {
        return active && TradeManager.TradeSession == this;
    }

    /** The session lays its trade overlay over the custom lists. */
    private boolean overlayEnabled;

    public synchronized void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
    }

    public synchronized boolean isEnabled() {
        return overlayEnabled;
    }

    /** isEnabled under the viewpager list's name. */
    public boolean isOverlayEnabled() {
        return isEnabled();
    }

    /** getMessage under the viewpager list's name. */
    public String getText(String key) {
        return getMessage(key);
    }

    /** The user confirmed the voice (phone) order notice that odd-lot orders of the detail frame need. */
    private boolean voiceOrderConfirmed;

    public synchronized boolean isVoiceOrderConfirmed() {
        return voiceOrderConfirmed;
    }

    public synchronized void setVoiceOrderConfirmed(boolean confirmed) {
        this.voiceOrderConfirmed = confirmed;
    }

    /** A trade asked for the order window while the stock detail frame was away; the frame shows it when it is back. */
    private boolean pendingTradeDialog;

    public synchronized boolean hasPendingTradeDialog() {
        return pendingTradeDialog;
    }

    public synchronized void setPendingTradeDialog(boolean pending) {
        this.pendingTradeDialog = pending;
    }
}
