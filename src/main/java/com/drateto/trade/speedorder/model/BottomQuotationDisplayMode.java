package com.drateto.trade.speedorder.model;

/** What the bottom row of the speed order shows. */
public enum BottomQuotationDisplayMode {
    /** Best order volumes and the deal volume. */
    showBestOrderAndDealVolume(0),
    /** Best order volumes and the quotation volumes. */
    showBestOrderAndQuotationsVolume(1),
    /** Reference average price and the quotation volumes. */
    showReferenceAvgPriceAndQuotationsVolume(2);

    private final int index;

    BottomQuotationDisplayMode(int index) {
        this.index = index;
    }

    /** The position of the mode among the setting's choices. */
    public int getIndex() {
        return index;
    }

    /** The mode at a position; an unknown position gives the first mode. */
    public static BottomQuotationDisplayMode fromIndex(int index) {
        for (BottomQuotationDisplayMode mode : values()) {
            if (mode.index == index) {
                return mode;
            }
        }
        return showBestOrderAndDealVolume;
    }
}
