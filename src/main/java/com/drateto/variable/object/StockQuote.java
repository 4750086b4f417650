package com.drateto.variable.object;

import java.util.ArrayList;

/** An after-market (securities) table of one code: its days, newest first. */
public class StockQuote {
    public String code;
    public ArrayList<QuoteRow> rows = new ArrayList<QuoteRow>();
    /** The table carries the alternate (Alt) cells: lists show those instead of the regular ones. */
    public boolean alternateFormat;
}
