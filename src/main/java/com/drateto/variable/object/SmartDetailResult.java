package com.drateto.variable.object;

import java.util.ArrayList;

/** One page of the smart service's DETAIL answer: codes with each condition's figure (values). */
public class SmartDetailResult {

    public static class Item {
        public String stockId;
        public char status = ' ';
        public float[] values;
        /** The code's quote as sent with it. */
        public STKItem quote;
    }

    public ArrayList<Item> items;
    public int pageCount;
    public int totalPage;
    public int matchCount;
    public int deleteCount;
    public String date;
    public String time;
}
