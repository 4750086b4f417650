package com.drateto.widget.object;

import java.io.Serializable;

/**
 * Fee settings of the investment calculator, one row of TB_CHARGE_INFO: broker fee rate, fee
 * discount (in tenths, 10.0 = no discount), securities trade tax and short-selling loan rate.
 * The values are kept as the text stored in the table; a new object holds the table defaults.
 */
public class InvestProductChargeInfo implements Serializable {
    private static final long serialVersionUID = 3418007245313212465L;

    public static final String DEFAULT_CHARGE = "0.001425";
    public static final String DEFAULT_CHARGE_DISCOUNT = "10.0";
    public static final String DEFAULT_TRADE_RATE = "0.003";
    public static final String DEFAULT_LOAN_RATE = "0.0008";

    private String charge = DEFAULT_CHARGE;
    private String chargeDiscount = DEFAULT_CHARGE_DISCOUNT;
    private String chargeTradeRate = DEFAULT_TRADE_RATE;
    private String chargeLoanRate = DEFAULT_LOAN_RATE;

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getChargeDiscount() {
        return chargeDiscount;
    }

    public void setChargeDiscount(String chargeDiscount) {
        this.chargeDiscount = chargeDiscount;
    }

    public String getChargeTradeRate() {
        return chargeTradeRate;
    }

    public void setChargeTradeRate(String chargeTradeRate) {
        this.chargeTradeRate = chargeTradeRate;
    }

    public String getChargeLoanRate() {
        return chargeLoanRate;
    }

    public void setChargeLoanRate(String chargeLoanRate) {
        this.chargeLoanRate = chargeLoanRate;
    }

    /** The trade tax rate (charge_trade_rate). */
    public String getTradeRate() {
        return chargeTradeRate;
    }

    /** The loan rate of a short sale (charge_loan_rate). */
    public String getLoanRate() {
        return chargeLoanRate;
    }
}
