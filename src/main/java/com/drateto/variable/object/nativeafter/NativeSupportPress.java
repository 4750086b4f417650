package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/** A stock's supports and resistances (SpNewStkRef) of a trading day, highest price first. */
public class NativeSupportPress {
    public String date = "";
    public ArrayList<NativeSupportPressItem> item = new ArrayList<NativeSupportPressItem>();
}
