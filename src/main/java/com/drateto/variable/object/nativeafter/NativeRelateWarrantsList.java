package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * The products related to a stock (SpNewStock): the code of its futures feature list, the code of
 * its stock options, and its warrants.
 */
public class NativeRelateWarrantsList {
    public String feature_code = "";
    public String Opt_code = "";
    public ArrayList<NativeRelateWarrants> list = new ArrayList<NativeRelateWarrants>();
}
