package com.drateto.securities.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

/**
 * The tick rules the trade server sent for each market type (one rule text per market). One
 * shared instance; ACCInfo carries it along when it is saved to a Bundle or a Parcel and puts it
 * back through restore when it is read.
 */
public class TickInfoUtil implements Parcelable {

    private static TickInfoUtil instance;

    private final Hashtable<String, String> tickRules = new Hashtable<>();

    public static synchronized TickInfoUtil getInstance() {
        if (instance == null) {
            instance = new TickInfoUtil();
        }
        return instance;
    }

    /**
     * Makes a saved copy the shared instance. Anything that is not a TickInfoUtil (a missing key
     * gives null) leaves the current instance in place.
     */
    public static synchronized void restore(Parcelable saved) {
        if (saved instanceof TickInfoUtil) {
            instance = (TickInfoUtil) saved;
        }
    }

    public static void restoreFromParcelable(Parcelable saved) {
        restore(saved);
    }

    public static void restoreInstance(Parcelable saved) {
        restore(saved);
    }

    public TickInfoUtil() {
    }

    protected TickInfoUtil(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String market = in.readString();
            String rule = in.readString();
            if (market != null && rule != null) {
                tickRules.put(market, rule);
            }
        }
    }

    public void setTickRule(String marketType, String rule) {
        tickRules.put(marketType, rule);
    }

    public String getTickRule(String marketType) {
        return tickRules.get(marketType);
    }

    /**
     * Whether the markets of type have a tick rule of their own (set by the trade server); the
     * order pages then leave the default price bar steps off.
     */
    public boolean isEnabled(com.drateto.securities.object.TickType type) {
        switch (type) {
            case FUTURES:
                return tickRules.containsKey("03");
            case OPTIONS:
                return tickRules.containsKey("04");
            case OVERSEAS:
                return tickRules.containsKey("OSF") || tickRules.containsKey("05");
            default:
                return tickRules.containsKey("01") || tickRules.containsKey("02");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tickRules.size());
        for (java.util.Map.Entry<String, String> e : tickRules.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    public static final Creator<TickInfoUtil> CREATOR = new Creator<TickInfoUtil>() {
        @Override
        public TickInfoUtil createFromParcel(Parcel source) {
            return new TickInfoUtil(source);
        }

        @Override
        public TickInfoUtil[] newArray(int size) {
            return new TickInfoUtil[size];
        }
    };
    /** The price step at price of market (key: market + stock type, for markets with their own rule). */
    public com.drateto.securities.object.TickInfo findTickInfo(String market, String key, String price) {
        return com.drateto.securities.object.TickInfo.of(market, price, true);
    }

    // ---- the names the style-4 option page uses

    /** The step of the market's lowest band going up (the default when a price has no step). */
    public com.drateto.securities.object.TickInfo getUpTickInfo(String market, String key) {
        return com.drateto.securities.object.TickInfo.of(market, "0", true);
    }

    /** The step of the market's lowest band going down. */
    public com.drateto.securities.object.TickInfo getDownTickInfo(String market, String key) {
        return com.drateto.securities.object.TickInfo.of(market, "0", false);
    }

    // ---- overseas futures speed order

    /** The tick kind of a market (TickType), kept with its rule. */
    public void setTickType(String marketType, com.drateto.securities.object.TickType type) {
        tickRules.put(marketType + "#TYPE", type == null ? "" : type.name());
    }

    /** A market's tick range "low,high,tick" for its tick kind (the rule getTickRule gives). */
    public void setTickRange(String marketType, String range, com.drateto.securities.object.TickType type) {
        setTickType(marketType, type);
        setTickRule(marketType, range);
    }

    // ---- the names the stock order page (StockOrderPage) uses

    /** The step at price of the item's market (up false: the step below price). */
    public com.drateto.securities.object.TickInfo getTickInfo(String code, String market, String key, String price,
                                                               boolean up) {
        if (price == null || market == null) {
            return null;
        }
        return com.drateto.securities.object.TickInfo.of(market, price, up);
    }

    /** The market's smallest step (the step at its lowest price). */
    public com.drateto.securities.object.TickInfo getPrimaryTickInfo(String market, String key) {
        return com.drateto.securities.object.TickInfo.of(market, "0", true);
    }

    /** The market's step below its lowest band (the step a price moving down takes). */
    public com.drateto.securities.object.TickInfo getSecondaryTickInfo(String market, String key) {
        return com.drateto.securities.object.TickInfo.of(market, "0", false);
    }
}
