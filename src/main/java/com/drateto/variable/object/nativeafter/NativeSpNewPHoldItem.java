package com.drateto.variable.object.nativeafter;

/**
 * One director or major holder of a stock (SpNewPHold): the name and title, the shares held now,
 * the shares pledged and the pledged ratio, and the same three for the holder's related parties.
 */
public class NativeSpNewPHoldItem {
    public String name = "";
    public String title = "";
    public String nowGetNumber = "";
    public String setStockNumber = "";
    public String setStockRate = "";
    public String RelationshipGetNumber = "";
    public String RelationshipSetNumber = "";
    public String RelationshipSetRate = "";
}
