package com.drateto.trade.speedorder.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One price level of the speed order ladder: the price (value as sent, text as shown) and the
 * orders of the account resting at it, per side ("B" buy, "S" sell). A price whose value is one of
 * the market-price keywords (MKT, "M", "0") is a market order. The order helper's summary is a
 * Price holding every resting order.
 */
public class Price {

    /** A resting order: its order number, serial, quantity and what of it can still be cancelled. */
    public static class Order {
        public final String orderId;
        public final String serial;
        public final int quantity;
        public final int cancelQuantity;

        public Order(String orderId, String serial, int quantity, int cancelQuantity) {
            this.orderId = orderId == null ? "" : orderId;
            this.serial = serial == null ? "" : serial;
            this.quantity = quantity;
            this.cancelQuantity = cancelQuantity;
        }
    }

    /** The price as sent with an order. */
    public String value;
    /** The price as shown. */
    public String text;
    /** The price kind: "LMT" a limit price, "MKT" market, "UP" / "DN" limit up / down. */
    public String priceType = "LMT";
    public String priceText;
    public String priceDisplay;
    /** The price an order at this level is limited to (the value, or the limit of a market kind). */
    public String limitPrice;

    private final List<Order> buyOrders = new ArrayList<>();
    private final List<Order> sellOrders = new ArrayList<>();

    public Price() {
    }

    public Price(String value, String text) {
        this.value = value;
        this.text = text;
        this.priceText = text;
        this.priceDisplay = text;
        this.limitPrice = value;
        if (isMarketPrice(value)) {
            priceType = "MKT";
        }
    }

    /** Whether a price value means "at the market". */
    public static boolean isMarketPrice(String value) {
        return value == null || "MKT".equalsIgnoreCase(value) || "M".equalsIgnoreCase(value)
                || "0".equals(value) || value.contains("\u5e02\u50f9");
    }

    public boolean isMarketOrder() {
        return "MKT".equals(priceType) || isMarketPrice(value);
    }

    private List<Order> orders(String side) {
        return "B".equals(side) ? buyOrders : sellOrders;
    }

    public void addOrder(String side, Order order) {
        orders(side).add(order);
    }

    public void clearOrders() {
        buyOrders.clear();
        sellOrders.clear();
    }

    public List<Order> getOrders(String side) {
        return new ArrayList<>(orders(side));
    }

    /** How many orders of side rest here. */
    public int getOrderCount(String side) {
        return orders(side).size();
    }

    public int getCount(String side) {
        return getOrderCount(side);
    }

    /** The lots of side resting here. */
    public int getQuantity(String side) {
        int total = 0;
        for (Order order : orders(side)) {
            total += order.quantity;
        }
        return total;
    }

    /** The lots of side that can still be cancelled. */
    public int getCancelQty(String side) {
        int total = 0;
        for (Order order : orders(side)) {
            total += order.cancelQuantity;
        }
        return total;
    }

    public int getAvailableQty(String side) {
        return getCancelQty(side);
    }

    /** The order numbers of side, joined by ','. */
    public String getOrderIds(String side) {
        List<String> ids = new ArrayList<>();
        for (Order order : orders(side)) {
            ids.add(order.orderId);
        }
        return TextUtils.join(",", ids);
    }

    public String getPriceList(String side) {
        return getOrderIds(side);
    }

    /** The order serials of side, joined by ','. */
    public String getOrderSerials(String side) {
        List<String> serials = new ArrayList<>();
        for (Order order : orders(side)) {
            serials.add(order.serial);
        }
        return TextUtils.join(",", serials);
    }

    @Override
    public String toString() {
        return text == null ? String.valueOf(value) : text;
    }
}
