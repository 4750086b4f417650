package com.drateto.securities.tpparser.speedorder;

import java.util.Map;

/** S3086: the unrealized profit of a stock held (name, lots, cost, profit). */
public class UnrealizedProfitParser extends SpeedOrderQueryParser {

    public static class Item {
        public String code;
        public String name;
        public String volume;
        public String cost;
        public String profit;

        public String getName() {
            return name;
        }
    }

    @Override
    protected Object createItem(Map<String, String> row) {
        Item item = new Item();
        item.code = field(row, "CODE");
        item.name = field(row, "NAME");
        item.volume = field(row, "VOLUME");
        item.cost = field(row, "COST");
        item.profit = field(row, "PROFIT");
        return item;
    }
}
