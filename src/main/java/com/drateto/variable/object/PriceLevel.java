package com.drateto.variable.object;

/**
 * A row of the deal volume (volume at price) list: the price and the volume traded at it today,
 * as numbers and as the texts the list shows.
 */
public class PriceLevel implements Cloneable {
    public String priceText;
    public String volumeText;
    public double price;
    public long volume;

    public PriceLevel() {
    }

    public PriceLevel(String priceText, String volumeText, double price, long volume) {
        this.priceText = priceText;
        this.volumeText = volumeText;
        this.price = price;
        this.volume = volume;
    }

    @Override
    public PriceLevel clone() {
        return new PriceLevel(priceText, volumeText, price, volume);
    }
}
