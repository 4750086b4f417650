package com.drateto.variable.object;

/**
 * One row of the fund analysis (FundAnalysisFragment): name the fund group, weight its share of
 * the total as shown, value its figure (average return, amount or change), ratio the numeric share
 * (percent) the row's bar draws.
 */
public class FundAnalysisItem {
    public String name;
    public String weight;
    public String value;
    public String ratio;
}
