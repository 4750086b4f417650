package com.drateto.variable.object.nativeafter;

/** One product of a company's revenue mix in a period (SpNewMthRev): its name, revenue and share %. */
public class PMPortfolioItem {
    public String date = "";
    public String itemName = "";
    public String money = "";
    public String rate = "";
}
