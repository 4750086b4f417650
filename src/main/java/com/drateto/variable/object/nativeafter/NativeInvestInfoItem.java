package com.drateto.variable.object.nativeafter;

/**
 * One investee company: the amounts recognised this period and in total and the book value
 * (thousand NT$), the shares held (thousand) and their ratio (%), and the valuation method.
 */
public class NativeInvestInfoItem {
    public String name = "";
    public String this_invest_money = "";
    public String total_invest_money = "";
    public String surface_money = "";
    public String stock_value = "";
    public String stock_rate = "";
    public String evaluation = "";
}
