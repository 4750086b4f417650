package com.drateto.securities.object;

/**
 * One order being placed or queried: the order number and the signature of the order data
 * (raw data, signature, certificate CN and serial, signing date), and the contract it is about
 * (date / month, strike price, call-put or "F" for a future).
 */
public class TradeInfo {
    private String orderNo;
    private String rawData;
    private String sign;
    private String cn;
    private String sn;
    /** Date the order data was signed (yyyyMMddHHmmss). */
    public String signDate;
    private String date;
    private String price;
    private String capu;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** "C" call, "P" put, "F" future. */
    public String getCapu() {
        return capu;
    }

    public void setCapu(String capu) {
        this.capu = capu;
    }
}
