package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/** The share pledges of a stock's insiders in one period (date), one item per change. */
public class NativeDirectorQualityList {
    public String date = "";
    public ArrayList<NativeDirectorQuality> item = new ArrayList<NativeDirectorQuality>();
}
