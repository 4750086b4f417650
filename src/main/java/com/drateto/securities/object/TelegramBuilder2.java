package com.drateto.securities.object;

/**
 * Builders of the trade telegrams beside TelegramBuilder.
 */
public class TelegramBuilder2 {

    /**
     * The organisation the requests are sent for: the broker code the app was started with
     * (ACCInfo.getBrokerCode), "" while it is unset.
     */
    public static String getOrgCode() {
        return ACCInfo.getInstance().getBrokerCode();
    }
}
