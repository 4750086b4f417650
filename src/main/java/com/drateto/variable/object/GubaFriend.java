package com.drateto.variable.object;

/** A forum user found by the search page. */
public class GubaFriend {
    public String id = "";
    public String name = "";
    public String iconUrl = "";
    public String watchCount = "";
    public String topicCount = "";
    public String fansCount = "";
}
