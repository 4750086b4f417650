package com.drateto.variable.object;

/** One row of the forum home lists: a bar or a topic with its hit count. */
public class GubaItem {
    public String id = "";
    public String title = "";
    public String content = "";
    public String hitCount = "";
    public String name = "";
    public String iconUrl = "";
}
