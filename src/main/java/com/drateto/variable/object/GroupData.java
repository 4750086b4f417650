package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/** A group of forum home rows. */
public class GroupData {
    public List<GubaItem> items = new ArrayList<GubaItem>();
}
