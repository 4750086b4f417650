package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-share subscriptions (申購) the server lists: one Item per stock with its status, the
 * subscription period, prices, premium and counts.
 */
public class SubscriptionData {
    /** Item status: the period has not started, is open (can buy), has ended. */
    public static final String STATUS_NOT_STARTED = "0";
    public static final String STATUS_CAN_BUY = "1";
    public static final String STATUS_ENDED = "2";

    public int count;
    public List<Item> items = new ArrayList<Item>();

    /** One subscription. Numbers are kept as the server's text ("--" when unknown). */
    public static class Item {
        public String code = "";
        public String name = "";
        public String status = STATUS_ENDED;
        /** The subscription period, e.g. "12/10-12/14". */
        public String date = "";
        /** The market price now. */
        public String deal = "--";
        /** The subscription (承銷) price. */
        public String sellPrice = "--";
        /** (deal - sellPrice) / sellPrice in percent. */
        public String premium = "--";
        /** deal - sellPrice. */
        public String priceDifference = "--";
        /** Lots one may subscribe. */
        public String canBuyCount = "--";
        /** Lots offered in total. */
        public String totalSellCount = "--";
    }
}
