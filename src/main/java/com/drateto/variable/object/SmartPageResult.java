package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One page of the smart service's stock codes: the codes (stockIds, and as items / entries with
 * their status, 'D' for a code that left the conditions and ' ' otherwise), the page count and
 * the totals of matched and deleted codes, with the data date.
 */
public class SmartPageResult {

    public static class Item {
        public String stockId;
        public char status = ' ';
        public float[] values;
    }

    public static class Entry {
        public String code;
        public char status = ' ';
        public float[] values;
    }

    public ArrayList<String> stockIds;
    /** The codes of a deleted page (those that left the conditions), null for a match page. */
    public String[] deleteIds;
    /** Same as deleteIds. */
    public String[] deletedCodes;
    /** The names of the conditions the page is of. */
    public String title;
    public ArrayList<Item> items;
    public ArrayList<Entry> entries;
    public ArrayList<String> dates;
    public int pageCount;
    public int totalPage;
    public int matchCount;
    public int deleteCount;
    public String date;
    public String time;
}
