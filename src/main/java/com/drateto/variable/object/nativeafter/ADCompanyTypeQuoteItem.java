package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One industry row of a company profile: its title (marketName) and up to two industry groups,
 * each a name and the code of its quote list.
 */
public class ADCompanyTypeQuoteItem {
    public String marketName;
    public ArrayList<String> typeNames = new ArrayList<String>();
    public ArrayList<String> typeQuoteCodes = new ArrayList<String>();
}
