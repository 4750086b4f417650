package com.drateto.variable.object.trade;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The trade-info panel's hooks into the quote pages: whether the build supports it, whether the
 * user has it on, and interceptors that may take over a page's menu clicks (while the panel shows
 * its own step, for example).
 */
public class TradeInfoSupport {

    /** Decides whether it takes over an event of a page; true stops the page's own handling. */
    public interface Interceptor {
        boolean intercept(Activity activity, String page, String event, String code);
    }

    private volatile boolean supported = false;
    private volatile boolean enabled = false;
    private final CopyOnWriteArrayList<Interceptor> interceptors = new CopyOnWriteArrayList<Interceptor>();

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.addIfAbsent(interceptor);
    }

    public void removeInterceptor(Interceptor interceptor) {
        interceptors.remove(interceptor);
    }

    /** True when an interceptor took the event. */
    public boolean interceptEvent(Activity activity, String page, String event, String code) {
        for (Interceptor i : interceptors) {
            if (i.intercept(activity, page, event, code)) {
                return true;
            }
        }
        return false;
    }
}
