package com.drateto.securities.object;

/**
 * The fields of an option order that its signature covers (OrderSignInfo), under the names the
 * two-leg option page sets: legs by their number (buy/sell, month, strike, call/put).
 */
public class OrderRequest extends OrderSignInfo {

    private String ip = "";
    private String strikePrice1 = "";
    private String strikePrice2 = "";
    private String callPut1 = "";
    private String callPut2 = "";
    private String traderId = "";

    public void setBranchCode(String code) {
        setBranchId(code);
    }

    public void setBrokerCode(String code) {
        setBrokerId(code);
    }

    public void setAccountNo(String accountNo) {
        setAccountNumber(accountNo);
    }

    public void setIp(String ip) {
        this.ip = ip == null ? "" : ip;
    }

    public String getIp() {
        return ip;
    }

    public void setSource(int source) {
        setSignType(source);
    }

    public void setStockId(String stockId) {
        setProductCode(stockId);
    }

    public void setBuySell1(String side) {
        setSide(side);
    }

    public void setMonth1(String month) {
        setMonth(month);
    }

    /** The first leg's strike and call/put make its option code. */
    public void setStrikePrice1(String strike) {
        strikePrice1 = strike == null ? "" : strike;
        setOptionCode(strikePrice1 + callPut1);
    }

    public void setCallPut1(String callPut) {
        callPut1 = callPut == null ? "" : callPut;
        setOptionCode(strikePrice1 + callPut1);
    }

    public void setBuySell2(String side) {
        setSide2(side);
    }

    public void setStrikePrice2(String strike) {
        strikePrice2 = strike == null ? "" : strike;
    }

    public void setCallPut2(String callPut) {
        callPut2 = callPut == null ? "" : callPut;
    }

    public String getStrikePrice2() {
        return strikePrice2;
    }

    public String getCallPut2() {
        return callPut2;
    }

    public void setCondition(String condition) {
        setOrderCondition(condition);
    }

    public void setPositionType(String type) {
        setPositionName(type);
    }

    public void setTime(String time) {
        setTimestamp(time);
    }

    public void setOrderKind(String kind) {
        setLegCount(kind);
    }

    public void setTraderId(String traderId) {
        this.traderId = traderId == null ? "" : traderId;
        setSubAccount(this.traderId);
    }

    public void setMultiLeg(boolean multi) {
        setSpread(multi);
    }

    public void setPassword(String password) {
        setTradePassword(password);
    }

    /** The signed text, with the second leg's strike and call/put when the order has two legs. */
    @Override
    public String toSignText() {
        String text = super.toSignText();
        return strikePrice2.isEmpty() ? text : text + '|' + strikePrice2 + '|' + callPut2;
    }
}
