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
    }
}
