package com.drateto.trade.speedorder;

/**
 * What a speed order page subscribes its item with: the code and the market, type, name and
 * volume of the item as the page knows them before the quote arrives.
 */
public class SpeedOrderQuery {

    /** The item a page asks the quote for. */
    public static class RequestInfo {
        public String code = "";
        public String market = "";
        public String type = "";
        public String name = "";
        public String volume = "0";
        /** The futures page's product (e.g. MXF), its category / sub category and the list direction. */
        public String productCode = "";
        public String category = "";
        public String subCategory = "";
        public String direction = "0";
    }
}
