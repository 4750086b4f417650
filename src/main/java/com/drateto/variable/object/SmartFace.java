package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One smart stock picking entry as the pages show it: a condition ("face"), or a user's group of
 * conditions. id holds its condition ids joined by ',' (one id for a single condition), as the add
 * page and the tab pages set it; the custom page sets a group's ids as conditionIds, the group page
 * (SmartEditFragment) reads them as uid, its stock pages as conditionIds, the history as faceIds
 * (SmartPrefs.joinFaces fills in the names a face lacks). The counts are the number of stocks
 * meeting it, as text. checked is 1 when the user has chosen it.
 */
public class SmartFace implements Parcelable {

    public String id;
    public String uid;
    public String conditionIds;
    public String faceIds;
    public String subId;
    public String name;
    /** Hint icon kind of an index condition ("0" none). */
    public String hintType;
    /** Badge of a featured strategy ("0" none, "1" hot, "2" latest, "3" paid, "4" experience). */
    public String badge;
    public String matchCount;
    public String count;
    public String stockCount;
    public String code;
    public String status;
    public int checked;
    public int checkState;
    /** Position of a user's group in the saved order. */
    public int index;
    /** 1 when read from the saved state, 0 when from the server's answer. */
    public int kind;
    public int faceId;
    public int groupId;

    public SmartFace() {
    }

    protected SmartFace(Parcel in) {
        id = in.readString();
        uid = in.readString();
        conditionIds = in.readString();
        faceIds = in.readString();
        subId = in.readString();
        name = in.readString();
        hintType = in.readString();
        badge = in.readString();
        matchCount = in.readString();
        count = in.readString();
        stockCount = in.readString();
        code = in.readString();
        status = in.readString();
        checked = in.readInt();
        checkState = in.readInt();
        index = in.readInt();
        kind = in.readInt();
        faceId = in.readInt();
        groupId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(conditionIds);
        dest.writeString(faceIds);
        dest.writeString(subId);
        dest.writeString(name);
        dest.writeString(hintType);
        dest.writeString(badge);
        dest.writeString(matchCount);
        dest.writeString(count);
        dest.writeString(stockCount);
        dest.writeString(code);
        dest.writeString(status);
        dest.writeInt(checked);
        dest.writeInt(checkState);
        dest.writeInt(index);
        dest.writeInt(kind);
        dest.writeInt(faceId);
        dest.writeInt(groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SmartFace> CREATOR = new Creator<SmartFace>() {
        @Override
        public SmartFace createFromParcel(Parcel in) {
            return new SmartFace(in);
        }

        @Override
        public SmartFace[] newArray(int size) {
            return new SmartFace[size];
        }
    };

    @Override
    public String toString() {
        return "SmartFace{" + id + " " + name + " count=" + stockCount + "}";
    }
}
