package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/** A list of forum home rows (hot bars or hot topics). */
public class GubaList {
    public String message = "";
    public List<GubaItem> items = new ArrayList<GubaItem>();
}
