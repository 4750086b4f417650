package com.drateto.securities.tpparser.speedorder;

import java.util.Map;

/** F3083: the open positions of a futures account in a product (lots, average price, amount, profit). */
public class PositionParser extends SpeedOrderQueryParser {

    public static class Item {
        public String code;
        public String side;
        public String count;
        public String price;
        public String amount;
        public String balance;
    }

    @Override
    protected Object createItem(Map<String, String> row) {
        Item item = new Item();
        item.code = field(row, "CODE");
        item.side = field(row, "SIDE");
        item.count = field(row, "COUNT");
        item.price = field(row, "PRICE");
        item.amount = field(row, "AMOUNT");
        item.balance = field(row, "BALANCE");
        return item;
    }
}
