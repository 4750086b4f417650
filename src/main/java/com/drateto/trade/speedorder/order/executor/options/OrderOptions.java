package com.drateto.trade.speedorder.order.executor.options;

/**
 * The overseas futures order's options: whether the order kind's option box is checked ("Y" /
 * "N"), the order kind (category), the price row index and a remark.
 */
public class OrderOptions {
    public String checkedFlag = "N";
    public String orderCategory = "";
    public String priceIndex = "0";
    public String remark = "";
}
