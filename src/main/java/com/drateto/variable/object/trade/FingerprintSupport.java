package com.drateto.variable.object.trade;

/**
 * Whether the device can sign in to trade with a fingerprint: set by the trade login flow once it
 * has checked the hardware and an enrolled finger.
 */
public class FingerprintSupport {

    private volatile boolean available = false;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
