package com.drateto.securities.object;

/** The futures / options order telegram (TelegramBuilder2.buildOrderData) under the name the option order pages use. */
public final class OrderTelegram {

    private OrderTelegram() {
    }

    public static String build(UserInfo user, TradeInfo info, String cacheKey, String imei, long timeMargin,
                               String serial) {
        return TelegramBuilder2.buildOrderData(user, info, cacheKey, imei, timeMargin, serial);
    }

    /** build under the name the futures order page of order style 2 uses. */
    public static String buildFutureOrder(UserInfo user, TradeInfo info, String cacheKey, String imei, long timeMargin,
                                          String serial) {
        return build(user, info, cacheKey, imei, timeMargin, serial);
    }
}
