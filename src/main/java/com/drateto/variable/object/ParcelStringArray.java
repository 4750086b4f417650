package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of strings that travels in a Bundle (a news row: date-time, id, category, code, title,
 * source), so a list of rows can be kept with putParcelableArrayList.
 */
public class ParcelStringArray implements Parcelable {
    private String[] array = new String[0];

    public ParcelStringArray() {
    }

    public ParcelStringArray(String[] array) {
        setArray(array);
    }

    protected ParcelStringArray(Parcel in) {
        array = in.createStringArray();
    }

    public String[] getArray() {
        return array;
    }

    /** getArray under the name the news detail uses. */
    public String[] getStrings() {
        return array;
    }

    public void setArray(String[] array) {
        this.array = array == null ? new String[0] : array;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(array);
    }

    public static final Creator<ParcelStringArray> CREATOR = new Creator<ParcelStringArray>() {
        @Override
        public ParcelStringArray createFromParcel(Parcel in) {
            return new ParcelStringArray(in);
        }

        @Override
        public ParcelStringArray[] newArray(int size) {
            return new ParcelStringArray[size];
        }
    };
}
