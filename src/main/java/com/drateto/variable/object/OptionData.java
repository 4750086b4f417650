/*
 * Holds one option chain as parsed data: the date, code, price and month arrays, the underlying,
 * the group code and the multiplier, plus six insertion-ordered maps, for example code to item and
 * code to list index. Pages fill it through the put/set methods and read it back through the
 * getters. It can be passed as a Parcelable, but only the six maps, selectedItem and groupCode are
 * written. The arrays, underlying, multiplier and isLoaded come back at their defaults in a copy
 * rebuilt from a parcel.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptionData implements Parcelable {

    /**
     * Not written to the parcel, so a rebuilt copy starts false.
     */
    public boolean isLoaded = false;

    /**
     * The setters store the caller's array itself, so later changes to that array show through
     * here.
     */
    private String[] dateList;
    private String[] codeList;
    private String[] priceList;
    private String[] monthList;
    private String underlying;
    private String groupCode;
    private int multiplier;

    /**
     * LinkedHashMap keeps the order items were put, which the parcel round trip preserves and
     * getStockItem relies on for its fallback.
     */
    private LinkedHashMap<String, STKItem> itemsByCode = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> namesByIndex = new LinkedHashMap<>();
    /**
     * Third map in the parcel, after itemsByCode and namesByIndex.
     */
    private LinkedHashMap<String, STKItem> callItems = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> codeIndexes = new LinkedHashMap<>();
    /**
     * Fifth map in the parcel, before expiryIndexes.
     */
    private LinkedHashMap<String, STKItem> putOptionItems = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> expiryIndexes = new LinkedHashMap<>();

    /**
     * May be null; the parcel carries null as well.
     */
    private STKItem selectedItem;

    // =============== Getters and Setters =================

    public String[] getMonthList() {
        return monthList;
    }

    public int getCodeIndex(String code) {
        // containsKey guards the unboxing of a missing key. After putCodeIndex("A", 3) the result
        // is 3 for "A" and -1 for any code never put.
        return codeIndexes.containsKey(code) ? codeIndexes.get(code) : -1;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public String getUnderlying() {
        return underlying;
    }

    public String[] getDateList() {
        return dateList;
    }

    public String[] getCodeList() {
        return codeList;
    }

    public STKItem getItem(String key) {
        // Null for a code that was never put.
        return itemsByCode.get(key);
    }

    public String getNameAt(int index) {
        return namesByIndex.get(index);
    }

    public LinkedHashMap<String, STKItem> getItemsByCode() {
        // This is the live map, so edits by the caller change this object.
        return itemsByCode;
    }

    public String[] getPriceList() {
        return priceList;
    }

    public int getExpiryIndex(String code) {
        // Same -1 rule as getCodeIndex.
        return expiryIndexes.containsKey(code) ? expiryIndexes.get(code) : -1;
    }

    public STKItem getSelectedItem() {
        return selectedItem;
    }

    /** getSelectedItem under the name the option order page uses. */
    public STKItem getItem() {
        return getSelectedItem();
    }

    public void setMonthList(String[] monthList) {
        this.monthList = monthList;
    }

    public void putCodeIndex(String key, int value) {
        // Putting an existing key replaces its value but keeps its original position in the order.
        codeIndexes.put(key, value);
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public void setUnderlying(String underlying) {
        this.underlying = underlying;
    }

    public void setDateList(String[] dateList) {
        this.dateList = dateList;
    }

    public void setCodeList(String[] codeList) {
        this.codeList = codeList;
    }

    public void putItem(String key, STKItem value) {
        itemsByCode.put(key, value);
    }

    public void putNameAt(int index, String value) {
        namesByIndex.put(index, value);
    }

    public void setPriceList(String[] priceList) {
        this.priceList = priceList;
    }

    public void putExpiryIndex(String key, int value) {
        expiryIndexes.put(key, value);
    }

    public void setSelectedItem(STKItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setRefreshInterval(int i){}

    /**
     * Starts with empty maps, null arrays and strings, and a multiplier of 0.
     */
    public OptionData() {
    }

    // =============== Parcelable Implementation =================

    public OptionData(Parcel in) {
        // items
        int itemsSize = in.readInt();
        // Each map is read as a count followed by that many key/value pairs, in the same order
        // writeToParcel writes them.
        for (int i = 0; i < itemsSize; i++) {
            String key = in.readString();
            // STKItem's class loader lets the parcel resolve the item class.
            STKItem value = in.readParcelable(STKItem.class.getClassLoader());
            itemsByCode.put(key, value);
        }

        // namesByIndex
        int namesSize = in.readInt();
        for (int i = 0; i < namesSize; i++) {
            int key = in.readInt();
            String value = in.readString();
            namesByIndex.put(key, value);
        }

        // callItems
        int callItemsSize = in.readInt();
        for (int i = 0; i < callItemsSize; i++) {
            String key = in.readString();
            STKItem value = in.readParcelable(STKItem.class.getClassLoader());
            callItems.put(key, value);
        }

        // codeIndexes
        int codeIndexSize = in.readInt();
        for (int i = 0; i < codeIndexSize; i++) {
            String key = in.readString();
            int value = in.readInt();
            codeIndexes.put(key, value);
        }

        // putOptionItems
        int putItemsSize = in.readInt();
        for (int i = 0; i < putItemsSize; i++) {
            String key = in.readString();
            STKItem value = in.readParcelable(STKItem.class.getClassLoader());
            putOptionItems.put(key, value);
        }

        // expiryIndexes
        int expiryIndexSize = in.readInt();
        for (int i = 0; i < expiryIndexSize; i++) {
            String key = in.readString();
            int value = in.readInt();
            expiryIndexes.put(key, value);
        }

        // selectedItem
        selectedItem = in.readParcelable(STKItem.class.getClassLoader());

        // group code
        groupCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, and a new field must go at
        // the same point in both. For example, two items write 2, then key1, item1, key2, item2.
        dest.writeInt(itemsByCode.size());
        for (Map.Entry<String, STKItem> entry : itemsByCode.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }

        dest.writeInt(namesByIndex.size());
        for (Map.Entry<Integer, String> entry : namesByIndex.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeInt(callItems.size());
        for (Map.Entry<String, STKItem> entry : callItems.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }

        dest.writeInt(codeIndexes.size());
        for (Map.Entry<String, Integer> entry : codeIndexes.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }

        dest.writeInt(putOptionItems.size());
        for (Map.Entry<String, STKItem> entry : putOptionItems.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }

        dest.writeInt(expiryIndexes.size());
        for (Map.Entry<String, Integer> entry : expiryIndexes.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }

        // A null selectedItem is written as null and read back as null.
        dest.writeParcelable(selectedItem, flags);
        dest.writeString(groupCode);
    }

    /**
     * The Parcelable framework uses CREATOR to rebuild instances and typed arrays from a parcel.
     */
    public static final Creator<OptionData> CREATOR = new Creator<OptionData>() {
        @Override
        public OptionData createFromParcel(Parcel in) {
            return new OptionData(in);
        }

        @Override
        public OptionData[] newArray(int size) {
            return new OptionData[size];
        }
    };

    // ---- futures/options order pages

    /** The option chain's item (its underlying as the chain quotes it); an empty item when none is picked. */
    public STKItem getStockItem() {
        if (selectedItem != null) {
            return selectedItem;
        }
        // With no selection, the first item put in itemsByCode is returned.
        if (!itemsByCode.isEmpty()) {
            return itemsByCode.values().iterator().next();
        }
        // A fresh empty item is created on each call and not stored, so the result is never null.
        return new STKItem();
    }
}
