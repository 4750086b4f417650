package com.drateto.trade.speedorder.model;

/** What the price column of the speed order shows beside each price. */
public enum PriceQuotationDisplayMode {
    /** Best orders and the deal information. */
    ShowOrderAndDealInfo(0),
    /** Best orders only. */
    ShowOrderOnly(1);

    private final int index;

    PriceQuotationDisplayMode(int index) {
        this.index = index;
    }

    /** The position of the mode among the setting's choices. */
    public int getIndex() {
        return index;
    }

    /** The mode at a position; an unknown position gives the first mode. */
    public static PriceQuotationDisplayMode fromIndex(int index) {
        for (PriceQuotationDisplayMode mode : values()) {
            if (mode.index == index) {
                return mode;
            }
        }
        return ShowOrderAndDealInfo;
    }
}
