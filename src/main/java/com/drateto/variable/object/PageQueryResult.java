package com.drateto.variable.object;

import java.util.ArrayList;

/** One page of a smart history day: codes with their status and figures, and the dates held. */
public class PageQueryResult {

    public static class Entry {
        public String code;
        public char status = ' ';
        public float[] values;
    }

    public ArrayList<Entry> entries;
    public ArrayList<String> dates;
    public int totalPage;
    public int matchCount;
    public int deleteCount;
}
