package com.drateto.variable.object.trade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The markets the speed order (閃電下單) serves. Each market has one bit: the trade server's market
 * mask and the speed order flags say which markets are open to the user.
 */
public enum SpeedOrderMarket implements Parcelable {
    STOCK(1),
    TW_FUTURES(2),
    TW_OPTIONS(4),
    OSTOCK(8),
    OVERSEAS_FUTURES(16);

    /** Every market's bit. */
    public static final int ALL_FLAGS = 1 | 2 | 4 | 8 | 16;

    private final int flag;

    SpeedOrderMarket(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    /** The bit of the market in the trade server's market mask (the same bit as the flag). */
    public int getMask() {
        return flag;
    }

    /**
     * The market of a quote's market type (STKItem.marketType): "01" listed and "02" OTC stocks,
     * "03" futures, "04" options, "OSF" overseas futures, "US" / "HK" / "CN" overseas stocks.
     * Any other type is taken as a stock.
     */
    public static SpeedOrderMarket fromMarketType(String marketType) {
        if (marketType == null) {
            return STOCK;
        }
        switch (marketType) {
            case "03":
                return TW_FUTURES;
            case "04":
                return TW_OPTIONS;
            case "OSF":
                return OVERSEAS_FUTURES;
            case "US":
            case "HK":
            case "CN":
                return OSTOCK;
            default:
                return STOCK;
        }
    }

    /** Same as fromMarketType. */
    public static SpeedOrderMarket fromCode(String marketType) {
        return fromMarketType(marketType);
    }

    /** Same as fromMarketType. */
    public static SpeedOrderMarket fromMarket(String marketType) {
        return fromMarketType(marketType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<SpeedOrderMarket> CREATOR = new Parcelable.Creator<SpeedOrderMarket>() {
        @Override
        public SpeedOrderMarket createFromParcel(Parcel source) {
            return SpeedOrderMarket.valueOf(source.readString());
        }

        @Override
        public SpeedOrderMarket[] newArray(int size) {
            return new SpeedOrderMarket[size];
        }
    };
}
