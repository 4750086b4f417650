package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A company profile: the company-data values and the contact values (in the order of the page's
 * titles) and the industry groups the stock belongs to.
 */
public class ADCompany {
    public ArrayList<String> item_company = new ArrayList<String>();
    public ArrayList<String> item_communication = new ArrayList<String>();
    public ArrayList<ADCompanyTypeQuoteItem> item_type_quote = new ArrayList<ADCompanyTypeQuoteItem>();
}
