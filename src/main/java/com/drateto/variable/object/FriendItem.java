package com.drateto.variable.object;

/** One user followed in a stock's forum bar: name, counts and icon address. */
public class FriendItem {
    public String name = "";
    public String watchCount = "";
    public String talkCount = "";
    public String fansCount = "";
    public String iconUrl = "";
}
