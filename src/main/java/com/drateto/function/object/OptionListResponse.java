/*
 * Parses a WLIST text answer line by line into an OptionDataSet of key/value maps, plus the head
 * line's RESULT and TOTAL. Lines starting with "#" set the result code and total count, and every
 * other non-blank line becomes one row. Null text leaves an empty set, a "" result code and a
 * total of 0.
 */
package com.drateto.function.object;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.widget.object.OptionDataSet;

import java.util.Map;

/**
 * A WLIST answer (one page of the warrant list): the head line "#RESULT=..;COUNT=..;TOTAL=.."
 * and one "KEY=value;..." line per warrant.
 */
public class OptionListResponse {

    private final OptionDataSet dataSet = new OptionDataSet();
    private int totalCount;
    private String resultCode = "";

    public OptionListResponse(String text) {
        if (text == null) {
            return;
        }
        for (String line : text.split("\r?\n")) {
            if (line.trim().length() == 0) {
                continue;
            }
            if (line.startsWith("#")) {
                Map<String, String> head = ParserTelegram.parsePairs(line.substring(1));
                resultCode = head.get("RESULT") == null ? "" : head.get("RESULT");
                try {
                    totalCount = Integer.parseInt(head.get("TOTAL") == null ? "0" : head.get("TOTAL").trim());
                } catch (NumberFormatException e) {
                    totalCount = 0;
                }
                continue;
            }
            dataSet.add(ParserTelegram.parsePairs(line));
        }
        // TOTAL is never reported below the number of rows actually parsed: a missing or
        // unparsable TOTAL with 3 rows gives 3, while TOTAL=50 with 3 rows stays 50.
        totalCount = Math.max(totalCount, dataSet.getCount());
    }

    public OptionDataSet getDataSet() {
        return dataSet;
    }

    /** The number of warrants that match, over all pages. */
    public int getTotalCount() {
        return totalCount;
    }

    public String getResultCode() {
        return resultCode;
    }
}
