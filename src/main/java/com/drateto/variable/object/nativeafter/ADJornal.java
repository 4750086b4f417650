/*
 * Carries one journal event as a Parcelable so it can travel in an Intent or Bundle between
 * Android components; the three strings default to "" when built empty.
 */
package com.drateto.variable.object.nativeafter;

import android.os.Parcel;
import android.os.Parcelable;

/** One event of a stock's journal (shareholders' meeting, ex-dividend day, ...): its date and detail. */
public class ADJornal implements Parcelable {
    public String event = "";
    public String date = "";
    public String detail = "";

    public ADJornal() {
    }

    /**
     * Must read in the same order writeToParcel writes (event, date, detail); changing one order
     * without the other swaps the fields on the receiving side.
     */
    protected ADJornal(Parcel in) {
        event = in.readString();
        date = in.readString();
        detail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event);
        dest.writeString(date);
        dest.writeString(detail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ADJornal> CREATOR = new Creator<ADJornal>() {
        @Override
        public ADJornal createFromParcel(Parcel in) {
            return new ADJornal(in);
        }

        @Override
        public ADJornal[] newArray(int size) {
            return new ADJornal[size];
        }
    };
}
