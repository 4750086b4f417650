package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * The minute diagram (NC) of one item for one trading day, as the NC answer brings it: the
 * session's open and close times, the day, the minutes of the session and, per minute that
 * traded, its point index (minutes since the open, the open being 1), price, average price,
 * volume, amount and, for derivatives, the underlying's value.
 *
 * The pages name the lists differently; each name below is the same list object, so all names
 * stay in step: timeList = codes = times (the session times "HHmm"), barIndexes = timestamps =
 * pointIndexes, closeValues = dealPrices, closeTexts = dealPriceTexts. The scalars tradeDate =
 * period = queryKey, dataCount = offset = queryIndex and volumeScale = unitCode = volumeUnitType
 * are set together by set* methods and the parser.
 */
public class NCData implements Parcelable {

    public String code;
    public int year;
    public int month;
    public int day;

    public String tradeDate = "";
    public String period = "";
    public String queryKey = "";

    public int dataCount;
    public int offset;
    public int queryIndex;

    public String volumeScale = "0";
    public String unitCode = "0";
    public String volumeUnitType = "0";

    public ArrayList<String> timeList = new ArrayList<String>();
    public ArrayList<String> codes = timeList;
    public ArrayList<String> times = timeList;

    public ArrayList<Integer> barIndexes = new ArrayList<Integer>();
    public ArrayList<Integer> timestamps = barIndexes;
    public ArrayList<Integer> pointIndexes = barIndexes;

    public ArrayList<Double> closeValues = new ArrayList<Double>();
    public ArrayList<Double> dealPrices = closeValues;
    public ArrayList<String> closeTexts = new ArrayList<String>();
    public ArrayList<String> dealPriceTexts = closeTexts;

    public ArrayList<Double> openPrices = new ArrayList<Double>();
    public ArrayList<Double> highPrices = new ArrayList<Double>();
    public ArrayList<Double> lowPrices = new ArrayList<Double>();

    /** The second line of the diagram: the average price so far (an index's own value for indexes). */
    public ArrayList<Float> indexValues = new ArrayList<Float>();
    public ArrayList<String> indexTexts = new ArrayList<String>();

    /** Volume of each minute (Double from the parser; pages patch the last one as Float or Double). */
    public ArrayList<Number> volumes = new ArrayList<Number>();
    public ArrayList<String> volumeTexts = new ArrayList<String>();
    public ArrayList<Double> amounts = new ArrayList<Double>();
    public ArrayList<Double> uaValues = new ArrayList<Double>();

    /** The trade dates of the series, in order (the list page sends them back to ask for what follows). */
    public ArrayList<String> dateList = new ArrayList<String>();
    /** The last trade date of the series (tradeDate under the list page's name). */
    public String lastDate = "";
    /** The point index of the last minute added. */
    public int lastIndex = -1;
    /** The volume unit type (volumeScale under the list page's name). */
    public String volumeType = "0";

    public NCData() {
    }

    public void setTradeDate(String date) {
        tradeDate = date == null ? "" : date;
        period = tradeDate;
        queryKey = tradeDate;
        lastDate = tradeDate;
        if (tradeDate.length() > 0 && !dateList.contains(tradeDate)) {
            dateList.add(tradeDate);
        }
        if (tradeDate.length() >= 8) {
            try {
                year = Integer.parseInt(tradeDate.substring(0, 4));
                month = Integer.parseInt(tradeDate.substring(4, 6));
                day = Integer.parseInt(tradeDate.substring(6, 8));
            } catch (NumberFormatException e) {
                year = month = day = 0;
            }
        }
    }

    public void setDataCount(int count) {
        dataCount = count;
        offset = count;
        queryIndex = count;
    }

    public void setVolumeScale(String scale) {
        volumeScale = scale == null ? "0" : scale;
        unitCode = volumeScale;
        volumeUnitType = volumeScale;
        volumeType = volumeScale;
    }

    /** Number of minutes with data. */
    public int size() {
        return barIndexes.size();
    }

    /** Adds the minute at point index with its values (texts as the server sent them). */
    public void addPoint(int index, String close, String avg, String volume, String amount, String ua,
                         String open, String high, String low) {
        barIndexes.add(index);
        lastIndex = index;
        double c = toDouble(close);
        closeValues.add(c);
        closeTexts.add(close == null ? "" : close);
        openPrices.add(open == null || open.isEmpty() ? c : toDouble(open));
        highPrices.add(high == null || high.isEmpty() ? c : toDouble(high));
        lowPrices.add(low == null || low.isEmpty() ? c : toDouble(low));
        indexValues.add((float) toDouble(avg));
        indexTexts.add(avg == null ? "" : avg);
        volumes.add(toDouble(volume));
        volumeTexts.add(volume == null ? "0" : volume);
        amounts.add(toDouble(amount));
        uaValues.add(toDouble(ua));
    }

    private void setPoint(int i, NCData from, int j) {
        barIndexes.set(i, from.barIndexes.get(j));
        closeValues.set(i, from.closeValues.get(j));
        closeTexts.set(i, from.closeTexts.get(j));
        openPrices.set(i, from.openPrices.get(j));
        highPrices.set(i, from.highPrices.get(j));
        lowPrices.set(i, from.lowPrices.get(j));
        indexValues.set(i, from.indexValues.get(j));
        indexTexts.set(i, from.indexTexts.get(j));
        volumes.set(i, from.volumes.get(j));
        volumeTexts.set(i, from.volumeTexts.get(j));
        amounts.set(i, from.amounts.get(j));
        uaValues.set(i, from.uaValues.get(j));
    }

    private void addPoint(NCData from, int j) {
        barIndexes.add(from.barIndexes.get(j));
        lastIndex = from.barIndexes.get(j);
        closeValues.add(from.closeValues.get(j));
        closeTexts.add(from.closeTexts.get(j));
        openPrices.add(from.openPrices.get(j));
        highPrices.add(from.highPrices.get(j));
        lowPrices.add(from.lowPrices.get(j));
        indexValues.add(from.indexValues.get(j));
        indexTexts.add(from.indexTexts.get(j));
        volumes.add(from.volumes.get(j));
        volumeTexts.add(from.volumeTexts.get(j));
        amounts.add(from.amounts.get(j));
        uaValues.add(from.uaValues.get(j));
    }

    /**
     * Takes in an increment (the minutes from the last one the app held on): a minute already held
     * is replaced (the last minute grows while it trades), later ones are added.
     */
    public void append(NCData more) {
        if (more == null) {
            return;
        }
        if (more.tradeDate.length() > 0 && !more.tradeDate.equals(tradeDate)) {
            // a new trading day starts over
            clearPoints();
            setTradeDate(more.tradeDate);
            timeList.clear();
            timeList.addAll(more.timeList);
            setDataCount(more.dataCount);
        }
        for (int j = 0; j < more.barIndexes.size(); j++) {
            int idx = more.barIndexes.get(j);
            int at = barIndexes.lastIndexOf(idx);
            if (at >= 0) {
                setPoint(at, more, j);
            } else if (barIndexes.isEmpty() || idx > barIndexes.get(barIndexes.size() - 1)) {
                addPoint(more, j);
            }
        }
    }

    /** Same as append (the name the real-time and odd-lot pages use). */
    public void merge(NCData more) {
        append(more);
    }

    private void clearPoints() {
        barIndexes.clear();
        lastIndex = -1;
        closeValues.clear();
        closeTexts.clear();
        openPrices.clear();
        highPrices.clear();
        lowPrices.clear();
        indexValues.clear();
        indexTexts.clear();
        volumes.clear();
        volumeTexts.clear();
        amounts.clear();
        uaValues.clear();
    }

    /** Minutes since midnight of the session's open (from timeList[0] "HHmm"), 540 when unknown. */
    public int getOpenMinute() {
        return minuteOf(timeList.isEmpty() ? null : timeList.get(0), 540);
    }

    /** The time "HH:mm" of point index (1 the open minute). */
    public String timeOfIndex(int index) {
        int m = getOpenMinute() + index - 1;
        return String.format(java.util.Locale.US, "%02d:%02d", (m / 60) % 24, m % 60);
    }

    static int minuteOf(String hhmm, int def) {
        if (hhmm == null || hhmm.length() < 4) {
            return def;
        }
        try {
            return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double toDouble(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0d : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * An NC answer: "#RESULT=000;CODE=..;DATE=yyyyMMdd;TIMES=HHmm,HHmm;COUNT=minutes;SCALE=.."
     * then one "IDX=..;PRICE=..;AVG=..;VOL=..;AMT=..;UA=..;OPEN=..;HIGH=..;LOW=.." line per minute.
     */
    public static NCData fromRows(Map<String, String> header, java.util.List<Map<String, String>> rows) {
        NCData d = new NCData();
        d.code = header.get("CODE");
        d.setTradeDate(header.get("DATE"));
        String t = header.get("TIMES");
        if (t != null && t.length() > 0) {
            for (String s : t.split(",")) {
                d.timeList.add(s.trim());
            }
        }
        try {
            d.setDataCount(Integer.parseInt(header.get("COUNT") == null ? "0" : header.get("COUNT").trim()));
        } catch (NumberFormatException e) {
            d.setDataCount(0);
        }
        d.setVolumeScale(header.get("SCALE"));
        for (Map<String, String> r : rows) {
            if (r.get("IDX") == null) {
                continue;
            }
            int idx;
            try {
                idx = Integer.parseInt(r.get("IDX").trim());
            } catch (NumberFormatException e) {
                continue;
            }
            d.addPoint(idx, r.get("PRICE"), r.get("AVG"), r.get("VOL"), r.get("AMT"), r.get("UA"),
                    r.get("OPEN"), r.get("HIGH"), r.get("LOW"));
        }
        return d;
    }

    // ---------------------------------------------------------------- Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(tradeDate);
        out.writeInt(dataCount);
        out.writeString(volumeScale);
        out.writeStringList(timeList);
        out.writeInt(barIndexes.size());
        for (int i = 0; i < barIndexes.size(); i++) {
            out.writeInt(barIndexes.get(i));
            out.writeString(closeTexts.get(i));
            out.writeString(indexTexts.get(i));
            out.writeString(volumeTexts.get(i));
            out.writeDouble(amounts.get(i));
            out.writeDouble(uaValues.get(i));
            out.writeDouble(openPrices.get(i));
            out.writeDouble(highPrices.get(i));
            out.writeDouble(lowPrices.get(i));
        }
    }

    public static final Creator<NCData> CREATOR = new Creator<NCData>() {
        @Override
        public NCData createFromParcel(Parcel in) {
            NCData d = new NCData();
            d.code = in.readString();
            d.setTradeDate(in.readString());
            d.setDataCount(in.readInt());
            d.setVolumeScale(in.readString());
            in.readStringList(d.timeList);
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                int idx = in.readInt();
                String close = in.readString(), avg = in.readString(), vol = in.readString();
                double amt = in.readDouble(), ua = in.readDouble(), o = in.readDouble(), h = in.readDouble(), l = in.readDouble();
                d.addPoint(idx, close, avg, vol, String.valueOf(amt), String.valueOf(ua),
                        String.valueOf(o), String.valueOf(h), String.valueOf(l));
            }
            return d;
        }

        @Override
        public NCData[] newArray(int size) {
            return new NCData[size];
        }
    };
}
