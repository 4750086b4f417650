package com.drateto.trade.speedorder.helper;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.drateto.securities.object.TickInfo;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The speed order pages' book keeping: the price ladder of the item (every tick price from limit up
 * down to limit down, with a market-price row on top) and the account's resting orders, set on the
 * ladder's prices and summed in the order summary. Also formats the account query figures.
 */
public class SpeedOrderHelper {

    /** Market type + stock type of the item on the stock speed order page (e.g. "01" + "ST"). */
    public static String currentMarket = "";
    /** The product code of the futures / options speed order page. */
    public static String productCode = "";

    private final List<Price> prices = new ArrayList<>();
    private final Price marketPrice = new Price("MKT", "\u5e02\u50f9");
    private final Price summary = new Price("", "");

    /**
     * Builds the ladder of item: limit up to limit down by the market's ticks, the market-price row
     * first. Without limits the ladder spans 10 ticks either side of the reference price.
     */
    public List<Price> buildPrices(STKItem item) {
        prices.clear();
        String market = item.marketType == null ? "01" : item.marketType;
        BigDecimal up = number(first(item.upPrice, item.upLimit, item.limitUp));
        BigDecimal down = number(first(item.downPrice, item.downLimit, item.limitDown));
        BigDecimal ref = number(first(item.refPrice, item.yClose, item.yesterdayClose, item.deal));
        if ((up == null || down == null) && ref != null) {
            BigDecimal p = ref;
            for (int i = 0; i < 10; i++) {
                p = p.add(new BigDecimal(TickInfo.of(market, item.code, p.toPlainString(), true).tick));
            }
            up = p;
            p = ref;
            for (int i = 0; i < 10 && p.signum() > 0; i++) {
                p = p.subtract(new BigDecimal(TickInfo.of(market, item.code, p.toPlainString(), false).tick));
            }
            down = p;
        }
        List<Price> ladder = new ArrayList<>();
        if (up != null && down != null) {
            BigDecimal p = down;
            while (p.compareTo(up) <= 0 && ladder.size() < 10000) {
                String text = p.stripTrailingZeros().toPlainString();
                ladder.add(0, new Price(text, text));
                p = p.add(new BigDecimal(TickInfo.of(market, item.code, p.toPlainString(), true).tick));
            }
        }
        prices.add(marketPrice);
        prices.addAll(ladder);
        return new ArrayList<>(prices);
    }

    private static String first(String... values) {
        for (String v : values) {
            if (!TextUtils.isEmpty(v) && !"--".equals(v)) {
                return v;
            }
        }
        return null;
    }

    private static BigDecimal number(String text) {
        if (text == null) {
            return null;
        }
        try {
            BigDecimal value = new BigDecimal(text.trim());
            return value.signum() > 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public List<Price> getPrices() {
        return new ArrayList<>(prices);
    }

    /** The ladder's price of value, or null. */
    public Price findPrice(String value) {
        BigDecimal v = number(value);
        if (Price.isMarketPrice(value)) {
            return marketPrice;
        }
        for (Price price : prices) {
            BigDecimal p = number(price.value);
            if (p != null && v != null && p.compareTo(v) == 0) {
                return price;
            }
        }
        return null;
    }

    /**
     * Sets the resting orders of code: rows of the trade server's order list (ORDERNO, CODE, SIDE,
     * PRICE, QTY, STATUS); cancelled and other codes' orders are left out.
     */
    public void setOrders(String code, List<Map<String, String>> rows) {
        marketPrice.clearOrders();
        summary.clearOrders();
        for (Price price : prices) {
            price.clearOrders();
        }
        for (Map<String, String> row : rows) {
            if (code == null || !code.equals(row.get("CODE")) || "CANCELLED".equals(row.get("STATUS"))) {
                continue;
            }
            int qty;
            try {
                qty = Integer.parseInt(row.get("QTY").trim());
            } catch (RuntimeException e) {
                qty = 0;
            }
            String orderNo = row.get("ORDERNO");
            Price.Order order = new Price.Order(orderNo, orderNo, qty, qty);
            String side = "B".equals(row.get("SIDE")) ? "B" : "S";
            Price price = findPrice(row.get("PRICE"));
            if (price != null) {
                price.addOrder(side, order);
            }
            summary.addOrder(side, order);
        }
    }

    /** Every resting order of the item. */
    public Price getOrderSummary() {
        return summary;
    }

    public Price getOrderBook() {
        return summary;
    }

    /** The serials of every resting order of side, joined by ','. */
    public String getOrderSerials(String side) {
        return summary.getOrderSerials(side);
    }

    /** The order numbers of side at price (every price when null), joined by ','. */
    public String getOrderIds(String side, Price price) {
        return price == null ? summary.getOrderIds(side) : price.getOrderIds(side);
    }

    public String getOrderPriceList(String side, Price price) {
        return getOrderIds(side, price);
    }

    public String buildPriceList(String side, Price price) {
        return getOrderIds(side, price);
    }

    /** The order numbers of side's market orders, joined by ','. */
    public String getMarketPriceList(String side) {
        return marketPrice.getOrderIds(side);
    }

    public String buildMarketPriceList(String side) {
        return getMarketPriceList(side);
    }

    // ------------------------------------------------------------------ formatting

    /** A name as the query tables show it ("" for none). */
    public String formatName(String name) {
        return name == null ? "" : name.trim();
    }

    /** A number with thousands separators, decimals kept ("--" for none). */
    public String formatValue(String value) {
        BigDecimal number = parse(value);
        if (number == null) {
            return "--";
        }
        DecimalFormat format = new DecimalFormat("#,##0.##########");
        return format.format(number);
    }

    public String formatNumber(String value) {
        return formatValue(value);
    }

    /** An amount: whole, with thousands separators. */
    public String formatAmount(String value) {
        BigDecimal number = parse(value);
        return number == null ? "--" : new DecimalFormat("#,##0").format(number);
    }

    /** A price as given, "--" for none. */
    public String formatPrice(String value) {
        return parse(value) == null ? "--" : value.trim();
    }

    public String formatText(String value) {
        return TextUtils.isEmpty(value) ? "--" : value.trim();
    }

    /** Red for a gain, green for a loss, white for none. */
    public void applyTextColor(TextView view, String value) {
        BigDecimal number = parse(value);
        int sign = number == null ? 0 : number.signum();
        view.setTextColor(sign > 0 ? Color.RED : sign < 0 ? Color.GREEN : Color.WHITE);
    }

    private static BigDecimal parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new BigDecimal(value.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
