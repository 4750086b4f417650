package com.drateto.variable.object.nativeafter;

/**
 * A warrant related to a stock (SpNewStock): its code and name, its kind (call / put ...), the
 * exercise price and the expiry date.
 */
public class NativeRelateWarrants {
    public String stock_code = "";
    public String stock_name = "";
    public String type = "";
    public String price = "";
    public String expire_date = "";
}
