package com.drateto.variable.object;

/**
 * One price of the minute price statistics: the price as sent and as a number, and the volume
 * traded at it as sent and as a number (all as text, as the statistics answer carries them).
 */
public class TickItem {
    public String price;
    public String priceValue;
    public String volume;
    public String volumeValue;
    /** The price and the volume as the deal volume list shows them. */
    public String priceText;
    public String volumeText;
}
