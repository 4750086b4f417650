package com.drateto.trade.speedorder;

/**
 * The data of the stock speed order page: the request its item is subscribed with.
 */
public class SpeedOrderData {

    /** The stock page's item request (see SpeedOrderQuery.RequestInfo). */
    public static class Request extends SpeedOrderQuery.RequestInfo {
    }
}
