package com.drateto.securities.object;

/**
 * OrderSignInfo under the names the futures order page of order style 2 fills it with (account
 * number, buy/sell, call/put, volume, ...), plus the fields that page adds to the signed text:
 * the account type, the item code it was looked up by, whether it changes an order, the price
 * code, the position code and the session flag.
 */
public class OrderData extends OrderSignInfo {

    private String accountType = "";
    private String idCode = "";
    private boolean modify;
    private String priceCode = "";
    private String positionCode = "";
    private String sessionFlag = "";

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public void setAccountNo(String accountNo) {
        setAccountNumber(accountNo);
    }

    public void setUserId(String userId) {
        setAccountId(userId);
    }

    public void setAccountType(String accountType) {
        this.accountType = nz(accountType);
    }

    public void setProcType(int procType) {
        setSignType(procType);
    }

    public void setIdCode(String idCode) {
        this.idCode = nz(idCode);
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public void setBs(String bs) {
        setSide(bs);
    }

    public void setBs2(String bs2) {
        setSide2(bs2);
    }

    public void setCallPut(String callPut) {
        setOptionCode(callPut);
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = nz(priceCode);
    }

    public void setOrcnFlag(String orcnFlag) {
        setOrderCondition(orcnFlag);
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = nz(positionCode);
    }

    public void setVolume(String volume) {
        setQuantity(volume);
    }

    public void setPositionText(String positionText) {
        setPositionName(positionText);
    }

    public void setOrderTime(String orderTime) {
        setTimestamp(orderTime);
    }

    public void setPassword(String password) {
        setTradePassword(password);
    }

    public void setSessionFlag(String sessionFlag) {
        this.sessionFlag = nz(sessionFlag);
    }

    /** The common fields, then account type, item code, modify flag, price code, position code and session. */
    @Override
    public String toSignText() {
        return super.toSignText() + '|' + accountType + '|' + idCode + '|' + (modify ? "Y" : "N") + '|' + priceCode
                + '|' + positionCode + '|' + sessionFlag;
    }
}
