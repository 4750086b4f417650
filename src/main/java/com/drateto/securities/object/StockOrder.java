/*
 * Holds a stock order's fields as local copies: each String setter turns null into "", and the
 * broker, branch, account, item, side, price and quantity setters also pass their value to the
 * OrderSignInfo parent. toSignText reads only the local copies and joins them in one fixed order.
 * Every setter should run before toSignText, because an unset field signs as its default: "" for
 * text, 0 for numbers, "N" for shareAccount.
 */
package com.drateto.securities.object;

/**
 * A stock order as its signature covers it (filled by the stock order page, read by
 * OrderTelegram.build through OrderSignHolder): account, item, side ('A' buy / 'B' sell as 65 / 66),
 * trade type (33 cash, 34 margin, 35 short, 36 day trade, 37 first sell), market session, price type
 * (49..55 for the price tags, 52 a typed price), price, quantity in shares and the order time.
 */
public class StockOrder extends OrderSignInfo {

    private String brokerId = "";
    private String branchId = "";
    private String identityNo = "";
    private boolean shareAccount;
    private String accountNo = "";
    private String userId = "";
    private String stockId = "";
    private int actionType;
    private String stockName = "";
    private int buySell;
    private int tradeType;
    private String market = "";
    private String orderTime = "";
    private String sessionId = "";
    private String unit = "";
    private int priceType;
    private String price = "";
    private int quantity;
    private String accountKind = "";
    private String matchingFlag = "";

    /**
     * Turns null into "" so a String field never prints as "null" in the signed text.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void setBrokerId(String brokerId) {
        super.setBrokerId(brokerId);
        this.brokerId = nz(brokerId);
    }

    @Override
    public void setBranchId(String branchId) {
        super.setBranchId(branchId);
        this.branchId = nz(branchId);
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = nz(identityNo);
    }

    public void setShareAccount(boolean shareAccount) {
        this.shareAccount = shareAccount;
    }

    /**
     * The parent gets the raw argument, so it may be null even though this.accountNo is "".
     */
    public void setAccountNo(String accountNo) {
        this.accountNo = nz(accountNo);
        setAccountNumber(accountNo);
    }

    public void setUserId(String userId) {
        this.userId = nz(userId);
    }

    public void setStockId(String stockId) {
        this.stockId = nz(stockId);
        setProductCode(stockId);
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setStockName(String stockName) {
        this.stockName = nz(stockName);
    }

    /**
     * Only 66 maps to the parent's side "S"; 65, 0 and any other value map to "B".
     */
    public void setBuySell(int buySell) {
        this.buySell = buySell;
        setSide(buySell == 66 ? "S" : "B");
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = nz(market);
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = nz(orderTime);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = nz(sessionId);
    }

    public void setUnit(String unit) {
        this.unit = nz(unit);
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    @Override
    public void setPrice(String price) {
        super.setPrice(price);
        this.price = nz(price);
    }

    /**
     * This calls the parent's String overload, not itself: quantity 3 also sets the parent's
     * quantity to "3".
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        setQuantity(String.valueOf(quantity));
    }

    public void setAccountKind(String accountKind) {
        this.accountKind = nz(accountKind);
    }

    public void setMatchingFlag(String matchingFlag) {
        this.matchingFlag = nz(matchingFlag);
    }

    public int getQuantity() {
        return quantity;
    }

    /** The order's fields joined by '|' in a fixed order. */
    @Override
    public String toSignText() {
        // buySell is cast to char, so 65 prints as "A" and 66 as "B", while tradeType and
        // priceType print as numbers. Reordering this array changes the signed text.
        Object[] fields = {brokerId, branchId, accountNo, shareAccount ? "Y" : "N", userId, identityNo, stockId,
                stockName, actionType, (char) buySell, tradeType, market, priceType, price, quantity, unit,
                accountKind, matchingFlag, sessionId, orderTime};
        StringBuilder b = new StringBuilder();
        for (Object f : fields) {
            // Every field, the last included, is followed by '|', so the text always ends with
            // '|', and an empty field leaves two bars side by side ("||").
            b.append(f).append('|');
        }
        return b.toString();
    }
}
