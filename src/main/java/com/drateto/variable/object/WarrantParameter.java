package com.drateto.variable.object;

import java.io.Serializable;

/**
 * Warrant query settings; the fixed serialVersionUID keeps serialized instances readable across
 * compatible changes to the class.
 */
public class WarrantParameter implements Serializable {

    private static final long serialVersionUID = -7884200161403606789L;
    private int mDays, mLeverage, mPCNT, mPage, mRatio, mSide, mType, mSendQRYType;
    private String mProductMarketType, mQueryStockName, mSecurities;

    public WarrantParameter() {
        resetDefaults();
    }

    /**
     * Argument order differs from field order. This constructor leaves mSendQRYType at 0, not the
     * -1 that resetDefaults sets.
     */
    public WarrantParameter(String s, String n, String pmt, int t, int side, int d,
                            int l, int r, int pg, int pc) {
        mSecurities = s;
        mProductMarketType = pmt;
        mQueryStockName = n;
        mType = t;
        mSide = side;
        mDays = d;
        mLeverage = l;
        mRatio = r;
        mPage = pg;
        mPCNT = pc;
    }

    public int getDays() {
        return mDays;
    }

    public int getLeverage() {
        return mLeverage;
    }

    public int getPCNT() {
        return mPCNT;
    }

    public int getPage() {
        return mPage;
    }
    public String getProductMarketType() {
        return mProductMarketType;
    }

    public String getQueryStockName() {
        return mQueryStockName;
    }

    public int getRatio() {
        return mRatio;
    }

    public String getSecurities() {
        return mSecurities;
    }

    public int getSide() {
        return mSide;
    }

    public int getType() {
        return mType;
    }

    /**
     * Defaults are empty strings and zero ints, except mPCNT at 50 and mSendQRYType at -1.
     */
    public void resetDefaults() {
        mSecurities = "";
        mProductMarketType = "";
        mQueryStockName = "";
        mType = 0;
        mSide = 0;
        mDays = 0;
        mLeverage = 0;
        mRatio = 0;
        mPage = 0;
        mPCNT = 50;
        mSendQRYType = -1;
    }

    public void setPage(int l) {
        mPage = l;
    }

    /** The code of the stock whose warrants are asked for; the same as setSecurities. */
    public void setCode(String code) {
        setSecurities(code);
    }

    public void setSecurities(String val) {
        mSecurities = val;
    }

    public void setSendQRYType(int l) {
        mSendQRYType = l;
    }

    public void setType(int l) {
        mType = l;
    }

    /** The issuing broker's code of the warrants asked for; kept as the securities code. */
    public void setBrokerCode(String code) {
        setSecurities(code);
    }

    /** How the list is asked for (1: the warrants of one broker or stock); -1 for the filter. */
    public void setQueryType(int type) {
        setSendQRYType(type);
    }

    public int getSendQRYType() {
        return mSendQRYType;
    }

    /** The page of the list, from 0; same as getPage. */
    public int getPageIndex() {
        return mPage;
    }

    public void setPageIndex(int page) {
        setPage(page);
    }

    /** Rows per page; same as getPCNT. */
    public int getPageSize() {
        return mPCNT;
    }

    /** The warrant type shown (0 all, 1 call, 2 put); same as getType. */
    public int getTypeIndex() {
        return mType;
    }

    public void setTypeIndex(int type) {
        setType(type);
    }
}
