package com.drateto.telegram.parser;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * Items parsed from a quote answer or a push (ParserTelegram.parse), with the answer's header:
 * count of items, totalCount / total of the query, totalPage, date and time of the data.
 */
public class ParseResult {
    public ArrayList<STKItem> items = new ArrayList<STKItem>();
    public ArrayList<STKItem> list = items;
    public ArrayList<STKItem> stkItems = items;
    public int count;
    public int totalCount;
    public int total;
    public int totalPage;
    public int status;
    public String date;
    public String time;
    public String message = "";

    public STKItem get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    /** items under the name the minute price page reads. */
    public ArrayList<STKItem> stockList = items;

    /** items under the name the TV group list reads. */
    public ArrayList<STKItem> data = items;

    /** count under the name the second finance list page reads (set with it by the parser). */
    public int itemCount;

    /** count under the name the TV group list reads (set with it by the parser). */
    public int resultCount;
}
