package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * An up/down ranking: leftList the items that rose most, rightList those that fell most, both
 * best first; count the rows a two-column list shows (the shorter list's size).
 */
public class RankingData {
    public ArrayList<STKItem> leftList = new ArrayList<STKItem>();
    public ArrayList<STKItem> rightList = new ArrayList<STKItem>();
    public int count;
}
