package com.drateto.variable.object;

import java.util.ArrayList;

/** The rows of the buy/sell ability list, newest first. */
public class BuySellAbilityData {
    public ArrayList<BuySellRow> items = new ArrayList<BuySellRow>();
}
