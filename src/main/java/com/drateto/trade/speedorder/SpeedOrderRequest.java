package com.drateto.trade.speedorder;

/**
 * What the overseas futures speed order subscribes its contract with: the request of
 * SpeedOrderQuery with the contract month and the overseas product's extra code / type and
 * condition type.
 */
public class SpeedOrderRequest {

    /** The contract a page asks the quote for. */
    public static class Info extends SpeedOrderQuery.RequestInfo {
        public String contractMonth = "";
        public String extraCode = "";
        public String extraType = "";
        public String conditionType = "0";
    }
}
