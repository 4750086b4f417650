/*
 * Holds one item's long-range chart as parallel lists indexed by point: dates, parsed closes,
 * close texts and parsed volumes. add appends to all of them together, so their sizes stay equal.
 * fromRows builds the object from an already parsed header and rows. The parcel keeps each close
 * as its text and rebuilds every point through add when read back.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * A long-range line chart of one item (the CHART2 answer): per point its date (yyyyMMdd), close
 * and volume, over a range such as one month or one year. volumeScale (= volumeCode) is the power
 * of ten the volumes are given in.
 */
public class Chart2Data implements Parcelable {

    public String code;
    public String type = "";
    public String range = "";
    /**
     * setVolumeScale sets volumeScale and volumeCode together; the parcel carries only
     * volumeScale.
     */
    public int volumeScale;
    public int volumeCode;
    public ArrayList<String> dates = new ArrayList<String>();
    public ArrayList<Double> closes = new ArrayList<Double>();
    /**
     * The trimmed close as received (empty for null); the parcel writes this text rather than the
     * parsed number.
     */
    public ArrayList<String> closeTexts = new ArrayList<String>();
    public ArrayList<Double> volumes = new ArrayList<Double>();

    public void setVolumeScale(int scale) {
        volumeScale = scale;
        volumeCode = scale;
    }

    public int size() {
        return dates.size();
    }

    public void add(String date, String close, String volume) {
        dates.add(date == null ? "" : date);
        double c = 0;
        double v = 0;
        // A null close throws inside the try and is caught like an unparsable one, giving 0; e.g.
        // " 12.5 " stores 12.5 and "12.5", while "--" stores 0 and "--".
        try {
            c = Double.parseDouble(close.trim());
        } catch (Exception e) {
            c = 0;
        }
        try {
            v = Double.parseDouble(volume.trim());
        } catch (Exception e) {
            v = 0;
        }
        closes.add(c);
        closeTexts.add(close == null ? "" : close.trim());
        volumes.add(v);
    }

    /**
     * A CHART2 answer: "#RESULT=000;CODE=..;TYPE=..;RANGE=..;SCALE=.." then one
     * "DATE=yyyyMMdd;CLOSE=..;VOL=.." line per point, oldest first.
     */
    public static Chart2Data fromRows(Map<String, String> header, java.util.List<Map<String, String>> rows) {
        Chart2Data d = new Chart2Data();
        d.code = header.get("CODE");
        d.type = header.get("TYPE") == null ? "" : header.get("TYPE");
        d.range = header.get("RANGE") == null ? "" : header.get("RANGE");
        try {
            // A missing SCALE parses "0", and non-numeric text falls to the catch, so the scale is
            // 0 in both cases.
            d.setVolumeScale(Integer.parseInt(header.get("SCALE") == null ? "0" : header.get("SCALE").trim()));
        } catch (NumberFormatException e) {
            d.setVolumeScale(0);
        }
        for (Map<String, String> r : rows) {
            // Rows without DATE are skipped, so they add no point to any of the lists.
            if (r.get("DATE") != null) {
                d.add(r.get("DATE"), r.get("CLOSE"), r.get("VOL"));
            }
        }
        return d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(type);
        out.writeString(range);
        out.writeInt(volumeScale);
        out.writeStringList(dates);
        out.writeStringList(closeTexts);
        // The count goes first so the reader knows how many doubles follow.
        out.writeInt(volumes.size());
        for (Double v : volumes) {
            out.writeDouble(v);
        }
    }

    public static final Creator<Chart2Data> CREATOR = new Creator<Chart2Data>() {
        @Override
        public Chart2Data createFromParcel(Parcel in) {
            Chart2Data d = new Chart2Data();
            d.code = in.readString();
            d.type = in.readString();
            d.range = in.readString();
            d.setVolumeScale(in.readInt());
            ArrayList<String> dates = new ArrayList<String>();
            ArrayList<String> closes = new ArrayList<String>();
            in.readStringList(dates);
            in.readStringList(closes);
            // Fields are read back in the order they were written; each point i takes dates[i] and
            // closes[i], which exist because add kept the lists the same length.
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                double v = in.readDouble();
                // The volume passes back through text, e.g. 1500.0 becomes "1500.0" and parses to
                // 1500.0 again.
                d.add(dates.get(i), closes.get(i), String.valueOf(v));
            }
            return d;
        }

        @Override
        public Chart2Data[] newArray(int size) {
            return new Chart2Data[size];
        }
    };
}
