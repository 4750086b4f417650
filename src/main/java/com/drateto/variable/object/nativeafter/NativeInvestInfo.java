package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/** The reinvestments of a company on a date: one item per investee company. */
public class NativeInvestInfo {
    public String date = "";
    public ArrayList<NativeInvestInfoItem> item = new ArrayList<NativeInvestInfoItem>();
}
