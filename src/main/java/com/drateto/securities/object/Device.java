/*
 * Device kinds with values phone 1, pad 2, tv 3; pad and tv satisfy isPadOrTv.
 */
package com.drateto.securities.object;

public enum Device {
    phone(1), pad(2), tv(3);

    private int value;

    Device(int value) {
        this.value = value;
    }

    public boolean isPhone() {
        return value == 1;
    }

    public boolean isPadOrTv() {
        return value > 1;
    }
}
