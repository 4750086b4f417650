package com.drateto.variable.object.nativeafter;

/**
 * One pledge change: its date (yyyy/MM/dd), the shares pledged and released, the pledger and his
 * role, the pledger's accumulated pledged shares and the pledgee.
 */
public class NativeDirectorQuality {
    public String date = "";
    public String setStockNumber = "";
    public String reverStockNumber = "";
    public String setStockMan = "";
    public String setStockManID = "";
    public String totalsetStockNumber = "";
    public String ManAble = "";
}
