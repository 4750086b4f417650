package com.drateto.securities.object;

/**
 * The stock order as a record for signing: who (broker, branch, account, user, password, sign
 * flag), what (code, market kind, side, credit type, price type and price, shares, unit) and when.
 * The stock order page fills it by the short setter names; OrderMessageBuilder turns it into the
 * text the certificate signs.
 */
public class OrderRecord {

    /** The stock type of the last item the order page built an order for. */
    public static String lastStockType = "";

    public String broker = "";
    public String branch = "";
    public String password = "";
    public boolean signRequired;
    public String account = "";
    public String userId = "";
    public String code = "";
    public int market;
    public String price = "";
    /** 'B' (65) buy or 'S' (66) sell... as the record's side code: 65 buy, 66 sell. */
    public int side;
    /** 33 cash, 34 loan, 35 short, 36 first sell. */
    public int credit;
    /** S_MARKET_NORMAL, S_MARKET_SHARE (odd lot) or S_MARKET_AFTER (fixed price). */
    public String marketKind = "";
    public String time = "";
    public String ip = "";
    public String unit = "";
    /** 52 a typed price; 49 limit up, 50 reference, 51 limit down, 53 fixed price. */
    public int priceType;
    public String priceText = "";
    public int shares;
    public String accountName = "";

    public void setBroker(String v) { broker = v; }
    public void setBranch(String v) { branch = v; }
    public void setPassword(String v) { password = v; }
    public void setSignRequired(boolean v) { signRequired = v; }
    public void setAccount(String v) { account = v; }
    public void setUserId(String v) { userId = v; }
    public void setCode(String v) { code = v; }
    public void setMarket(int v) { market = v; }
    public void setPrice(String v) { price = v; }
    public void setSide(int v) { side = v; }
    public void setCredit(int v) { credit = v; }
    public void setMarketKind(String v) { marketKind = v; }
    public void setTime(String v) { time = v; }
    public void setIp(String v) { ip = v; }
    public void setUnit(String v) { unit = v; }
    public void setPriceType(int v) { priceType = v; }
    public void setPriceText(String v) { priceText = v; }
    public void setShares(int v) { shares = v; }
    public void setAccountName(String v) { accountName = v; }

    /** The market kind (setMarketKind). */
    public String getMarketKind() {
        return marketKind;
    }
}
