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

    public void M0(String v) { broker = v; }
    public void G0(String v) { branch = v; }
    public void K0(String v) { password = v; }
    public void t1(boolean v) { signRequired = v; }
    public void F0(String v) { account = v; }
    public void J0(String v) { userId = v; }
    public void s1(String v) { code = v; }
    public void H1(int v) { market = v; }
    public void J1(String v) { price = v; }
    public void I1(int v) { side = v; }
    public void S1(int v) { credit = v; }
    public void K1(String v) { marketKind = v; }
    public void W1(String v) { time = v; }
    public void L0(String v) { ip = v; }
    public void i2(String v) { unit = v; }
    public void R1(int v) { priceType = v; }
    public void Q1(String v) { priceText = v; }
    public void N1(int v) { shares = v; }
    public void I0(String v) { accountName = v; }

    /** The market kind (K1). */
    public String f0() {
        return marketKind;
    }
}
