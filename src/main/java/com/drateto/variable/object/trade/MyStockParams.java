/*
 * Carries an account and a branch as one Parcelable, so both can be passed between Android
 * components.
 */
package com.drateto.variable.object.trade;

import android.os.Parcel;
import android.os.Parcelable;

/** What the trade account's stock list is asked for: the account and its branch. */
public class MyStockParams implements Parcelable {

    public String account;
    public String branch;

    public MyStockParams(String account, String branch) {
        this.account = account;
        this.branch = branch;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing either order alone
     * would swap account and branch.
     */
    protected MyStockParams(Parcel in) {
        account = in.readString();
        branch = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(branch);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Creator<MyStockParams> CREATOR = new Creator<MyStockParams>() {
        @Override
        public MyStockParams createFromParcel(Parcel in) {
            return new MyStockParams(in);
        }

        @Override
        public MyStockParams[] newArray(int size) {
            return new MyStockParams[size];
        }
    };
}
