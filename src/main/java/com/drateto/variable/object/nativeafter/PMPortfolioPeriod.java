package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/** A company's revenue mix in one period (SpNewMthRev): its products, largest share first. */
public class PMPortfolioPeriod {
    public ArrayList<PMPortfolioItem> list = new ArrayList<PMPortfolioItem>();
}
