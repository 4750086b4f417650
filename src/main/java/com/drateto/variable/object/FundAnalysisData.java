package com.drateto.variable.object;

import java.util.ArrayList;

/** A fund analysis answer: its date and its rows in the server's order. */
public class FundAnalysisData {
    public String date;
    public ArrayList<FundAnalysisItem> items = new ArrayList<FundAnalysisItem>();
}
