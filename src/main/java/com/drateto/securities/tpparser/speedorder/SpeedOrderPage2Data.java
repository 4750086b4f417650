package com.drateto.securities.tpparser.speedorder;

import java.util.Map;

/**
 * E3087: the equity of an overseas futures account per currency: column1 the currency, column2
 * equity, column3 balance, column4 margin, column5 available.
 */
public class SpeedOrderPage2Data extends SpeedOrderQueryParser {

    public static class Item {
        public String column1;
        public String column2;
        public String column3;
        public String column4;
        public String column5;

        /** The currency's name (column1 "USD" gives 美元). */
        public String column1Detail() {
            ProfitParser.Item currency = new ProfitParser.Item();
            currency.currency = column1;
            return currency.getCurrencyName();
        }
    }

    @Override
    protected Object createItem(Map<String, String> row) {
        Item item = new Item();
        item.column1 = field(row, "CODE");
        item.column2 = field(row, "EQUITY");
        item.column3 = field(row, "BALANCE");
        item.column4 = field(row, "MARGIN");
        item.column5 = field(row, "AVAILABLE");
        return item;
    }
}
