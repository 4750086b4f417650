package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A company's revenue mix by product (SpNewMthRev): the latest month ("2026年11月") and the periods
 * shown, newest first.
 */
public class PMPortfolio {
    public String date = "";
    public ArrayList<PMPortfolioPeriod> items = new ArrayList<PMPortfolioPeriod>();
}
