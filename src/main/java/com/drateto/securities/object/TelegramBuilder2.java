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

    // ---- futures/options order pages

    /**
     * The futures/options order telegram (W1012) of user's current futures account: the contract,
     * side, price (or its kind), volume, time in force, open/close kind and the trigger / stop
     * prices of a conditional order, the second leg when there is one, then the device facts and
     * the signature fields of info.
     */
    public static String buildOrderData(UserInfo user, TradeInfo info, String cacheKey, String imei,
                                        long timeMargin, String serial) {
        UserDetailInfo account = user == null ? null : user.getFcUDI();
        StringBuilder b = new StringBuilder("|>FUN=W1012");
        field(b, "ACCOUNT", account != null ? account.getAccountNo() : user == null ? "" : user.getAccountId());
        field(b, "CODE", info.getItemCode());
        field(b, "SIDE", info.getBsFlag().trim());
        field(b, "PRICE", info.getPriceText());
        field(b, "PRICETYPE", info.getPriceFlag());
        field(b, "QTY", info.getVolume());
        field(b, "TIF", info.getTimeInForce());
        field(b, "OTRADE", info.getTradeType());
        field(b, "ORDERKIND", info.getOrderKind());
        field(b, "TRIGGER", info.getTriggerPrice());
        field(b, "MOVE", info.getMoveStopValue());
        field(b, "MOVEBASE", info.getMoveBase());
        field(b, "STOP1", info.getStopLoss());
        field(b, "STOP2", info.getTakeProfit());
        if (!info.getVolume2().isEmpty()) {
            field(b, "SIDE2", info.getBsFlag2().trim());
            field(b, "PRICE2", info.getPriceText2());
            field(b, "QTY2", info.getVolume2());
            field(b, "TIF2", info.getTimeInForce2());
            field(b, "OTRADE2", info.getTradeType2());
        }
        field(b, "MEMO", info.getOrderMemo());
        field(b, "SN", serial);
        field(b, "CACHE", cacheKey);
        field(b, "IMEI", imei);
        field(b, "TM", String.valueOf(timeMargin));
        field(b, "CERTSN", info.getCertA());
        field(b, "SIGN", info.getSignature());
        field(b, "RAWDATA", info.getSignedData());
        return b.append("|>").toString();
    }

    /**
     * A trade query body ready for the TP server: the fields of body, then the signed-in user's id,
     * broker and account where body lacks them, and whether the answer is wanted in rows (LIST).
     */
    public static String buildRequest(String userId, String brokerId, String account, String list, String body) {
        StringBuilder b = new StringBuilder(body == null ? "" : body);
        if (b.length() >= 2 && b.substring(b.length() - 2).equals("|>")) {
            b.setLength(b.length() - 2);
        }
        if (b.indexOf("|>PERSONALID=") < 0) {
            field(b, "PERSONALID", userId);
        }
        if (b.indexOf("|>BID=") < 0) {
            field(b, "BID", brokerId);
        }
        if (b.indexOf("|>AC=") < 0) {
            field(b, "AC", account);
        }
        field(b, "LIST", list);
        return b.append("|>").toString();
    }

    private static void field(StringBuilder b, String key, String value) {
        b.append("|>").append(key).append('=').append(value == null ? "" : value.replace("|>", ""));
    }
}
