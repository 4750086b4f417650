/*
 * Holds the futures and option order fields a signature covers and joins them into one
 * pipe-separated text. OrderRequest and OrderSignData map their pages' setter names onto these
 * setters and extend toSignText. OrderSignHolder.build then appends the broker, type, time and
 * confirm text. Because every string setter passes through nz, an unset or null field still takes
 * its slot as an empty string, so each value keeps a fixed position.
 */
package com.drateto.securities.object;

/**
 * The fields of a futures / option order that its signature covers (filled by the style-3 order
 * pages, read by OrderSignHolder.build). Text fields are never null.
 */
public class OrderSignInfo {

    private String branchId = "";
    private String brokerId = "";
    private String accountNumber = "";
    /**
     * Read through getAccountId; not one of the values toSignText joins.
     */
    private String accountId = "";
    private String accountName = "";
    private String userName = "";
    /**
     * Printed last in the signed text as a decimal number; it stays 0 until setSignType is called.
     */
    private int signType;
    private String productCode = "";
    private String side = "";
    private String month = "";
    private String optionCode = "";
    private String price = "";
    private String side2 = "";
    private String month2 = "";
    private String limitPrice = "";
    private String orderType = "";
    private String orderCondition = "";
    private String quantity = "";
    private String tradeKind = "";
    private String positionName = "";
    private String timestamp = "";
    /**
     * Starts at "1", so the second leg appears only after it is set to "2" (as
     * OrderSignData.setGroupNo does) or spread is true.
     */
    private String legCount = "1";
    private String subAccount = "";
    private boolean spread;
    private String tradePassword = "";

    /**
     * Maps null to "" so that StringBuilder.append never writes the word "null" into the signed
     * text.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public void setBranchId(String branchId) {
        this.branchId = nz(branchId);
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = nz(brokerId);
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = nz(accountNumber);
    }

    public void setAccountId(String accountId) {
        this.accountId = nz(accountId);
    }

    public void setAccountName(String accountName) {
        this.accountName = nz(accountName);
    }

    public void setUserName(String userName) {
        this.userName = nz(userName);
    }

    /** 1 a futures / option order. */
    public void setSignType(int signType) {
        this.signType = signType;
    }

    public void setProductCode(String productCode) {
        this.productCode = nz(productCode);
    }

    public void setSide(String side) {
        this.side = nz(side);
    }

    public void setMonth(String month) {
        this.month = nz(month);
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = nz(optionCode);
    }

    public void setPrice(String price) {
        this.price = nz(price);
    }

    public void setSide2(String side2) {
        this.side2 = nz(side2);
    }

    public void setMonth2(String month2) {
        this.month2 = nz(month2);
    }

    public void setLimitPrice(String limitPrice) {
        this.limitPrice = nz(limitPrice);
    }

    public void setOrderType(String orderType) {
        this.orderType = nz(orderType);
    }

    public void setOrderCondition(String orderCondition) {
        this.orderCondition = nz(orderCondition);
    }

    public void setQuantity(String quantity) {
        this.quantity = nz(quantity);
    }

    public void setTradeKind(String tradeKind) {
        this.tradeKind = nz(tradeKind);
    }

    public void setPositionName(String positionName) {
        this.positionName = nz(positionName);
    }

    /** When the order was signed (yyyyMMddhhmmss). */
    public void setTimestamp(String timestamp) {
        this.timestamp = nz(timestamp);
    }

    /** "2" for a spread's two legs. */
    public void setLegCount(String legCount) {
        this.legCount = nz(legCount);
    }

    public void setSubAccount(String subAccount) {
        this.subAccount = nz(subAccount);
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    public void setTradePassword(String tradePassword) {
        this.tradePassword = nz(tradePassword);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTradePassword() {
        return tradePassword;
    }

    /**
     * The order's fields in their fixed order, joined by "|": broker, branch, account, sub
     * account, product, month, option, side, price, limit price, quantity, order type, condition,
     * kind, position, the second leg (when a spread), the time and the sign type.
     */
    public String toSignText() {
        StringBuilder b = new StringBuilder();
        // The array fixes the field order, which the verifying side depends on; reordering it
        // changes every signature.
        String[] fields = {brokerId, branchId, accountNumber, subAccount, productCode, month, optionCode, side,
                price, limitPrice, quantity, orderType, orderCondition, tradeKind, positionName};
        for (String f : fields) {
            // Each field is followed by '|', including the last, so the timestamp comes right
            // after without an extra separator. Empty fields give adjacent pipes: with nothing
            // set, no spread and signType 1, the result is sixteen pipes followed by "1".
            b.append(f).append('|');
        }
        // Either flag adds side2 and month2; a spread whose legCount stays "1" still gets its
        // second leg.
        if (spread || "2".equals(legCount)) {
            b.append(side2).append('|').append(month2).append('|');
        }
        // No trailing pipe here, so OrderRequest and OrderSignData add their own '|' before the
        // values they append.
        b.append(timestamp).append('|').append(signType);
        return b.toString();
    }
}
