/*
 * Turns each F3087 row into an Item whose currency comes from the row's CODE field.
 * getCurrencyName gives that currency's display name, and SpeedOrderPage2Data reuses it for its
 * first column.
 */
package com.drateto.securities.tpparser.speedorder;

import java.util.Map;

/** F3087: the equity of a futures account per currency (equity, balance, margin, available). */
public class ProfitParser extends SpeedOrderQueryParser {

    public static class Item {
        public String currency;
        public String equity;
        public String balance;
        public String margin;
        public String available;

        /** The currency's name ("NTD" gives 新台幣). */
        public String getCurrencyName() {
            if (currency == null) {
                return "";
            }
            // NTD and TWD give the same name; any other code, e.g. EUR, is returned as it stands.
            switch (currency) {
                case "NTD":
                case "TWD":
                    return "新台幣";
                case "USD":
                    return "美元";
                case "JPY":
                    return "日圓";
                case "HKD":
                    return "港幣";
                case "CNY":
                    return "人民幣";
                default:
                    return currency;
            }
        }
    }

    @Override
    protected Object createItem(Map<String, String> row) {
        Item item = new Item();
        // The currency is read from CODE, the key a body line must carry before the base parser
        // makes it a row at all.
        item.currency = field(row, "CODE");
        item.equity = field(row, "EQUITY");
        item.balance = field(row, "BALANCE");
        item.margin = field(row, "MARGIN");
        item.available = field(row, "AVAILABLE");
        return item;
    }
}
