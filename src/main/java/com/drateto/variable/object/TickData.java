package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A page of trade ticks of one code, newest first. Each tick row is
 * {serial, buy, sell, price, accumulated volume, time HHmmss, volume, change}; the accumulated
 * volume grows with every trade, so it also orders the ticks.
 */
public class TickData implements Parcelable {

    public static final int SERIAL = 0;
    public static final int BUY = 1;
    public static final int SELL = 2;
    public static final int PRICE = 3;
    public static final int TOTAL_VOLUME = 4;
    public static final int TIME = 5;
    public static final int VOLUME = 6;
    public static final int CHANGE = 7;

    /** The code the ticks belong to. */
    public String code;
    public ArrayList<String[]> ticks = new ArrayList<String[]>();
    /** The same rows under the name the paged tick pages use (the parser sets both to one list). */
    public ArrayList<String[]> rows = ticks;
    /** Ticks in this page. */
    public int count;
    /** Index (in the server's list, oldest 0) of the newest tick of the next older page: the FROM a page down asks. */
    public int lastIndex = -1;
    /** Ticks the server holds for the code. */
    public int pageTotal;
    /** pageTotal under the names the paged tick pages use. */
    public int totalCount;
    public int total;
    /**
     * A deal-volume answer (volume traded at each price): the prices as shown, the volumes as
     * shown, and both as plain numbers, in the answer's order; peakVolume is the largest volume.
     */
    public ArrayList<String> prices = new ArrayList<String>();
    public ArrayList<String> volumeTexts = new ArrayList<String>();
    public ArrayList<String> priceValues = new ArrayList<String>();
    public ArrayList<String> volumeValues = new ArrayList<String>();
    public long peakVolume;

    /** The largest single-trade volume of the page. */
    public long maxVolume;

    public TickData() {
    }

    protected TickData(Parcel in) {
        code = in.readString();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            ticks.add(in.createStringArray());
        }
        count = in.readInt();
        lastIndex = in.readInt();
        pageTotal = in.readInt();
        maxVolume = in.readLong();
        in.readStringList(prices);
        in.readStringList(volumeTexts);
        in.readStringList(priceValues);
        in.readStringList(volumeValues);
        peakVolume = in.readLong();
        rows = ticks;
        totalCount = pageTotal;
        total = pageTotal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(ticks.size());
        for (String[] row : ticks) {
            dest.writeStringArray(row);
        }
        dest.writeInt(count);
        dest.writeInt(lastIndex);
        dest.writeInt(pageTotal);
        dest.writeLong(maxVolume);
        dest.writeStringList(prices);
        dest.writeStringList(volumeTexts);
        dest.writeStringList(priceValues);
        dest.writeStringList(volumeValues);
        dest.writeLong(peakVolume);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TickData> CREATOR = new Creator<TickData>() {
        @Override
        public TickData createFromParcel(Parcel in) {
            return new TickData(in);
        }

        @Override
        public TickData[] newArray(int size) {
            return new TickData[size];
        }
    };

    /**
     * The volume per price of the ticks (the minute price statistics), highest price first; filled
     * by ParserTelegram.parseTickData / parseDealData, not parcelled.
     */
    public ArrayList<TickItem> items = new ArrayList<TickItem>();
}
