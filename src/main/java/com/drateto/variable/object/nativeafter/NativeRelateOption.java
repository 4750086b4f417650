package com.drateto.variable.object.nativeafter;

/** A month of a stock's options (its label, e.g. "12月"). */
public class NativeRelateOption {
    public String month = "";
}
