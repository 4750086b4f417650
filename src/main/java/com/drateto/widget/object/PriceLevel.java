package com.drateto.widget.object;

/** A price level of the minute price chart: a price and the volume traded at it today. */
public class PriceLevel {
    public String price;
    public double priceValue;
    public String volume;
    public long volumeValue;

    public PriceLevel() {
    }

    public PriceLevel(String price, String volume) {
        this.price = price;
        this.priceValue = Double.parseDouble(price);
        this.volume = volume;
        this.volumeValue = Long.parseLong(volume);
    }
}
