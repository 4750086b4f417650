package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * A page of items from a list or search query: items (also reachable as list) in the server's
 * order, count the items on this page, totalCount the items the whole query matched.
 */
public class ItemListResult {
    public ArrayList<STKItem> items = new ArrayList<STKItem>();
    public ArrayList<STKItem> list = items;
    public int count;
    public int itemCount;
    public int totalCount;
    public int resultCode;
    public int errorCode;
    public int subCode;
    public String message = "";
    public String errorMessage = "";
    public byte[] data;
    public byte[] payload;

    public void add(STKItem item) {
        items.add(item);
        count = items.size();
        itemCount = count;
        if (totalCount < count) {
            totalCount = count;
        }
    }
}
