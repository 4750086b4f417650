package com.drateto.variable.object;

/** One post of a stock's forum bar (read from the forum's getGubaDetail answer). */
public class PostItem {
    public String themeId = "";
    public String title = "";
    public String author = "";
    public String content = "";
    public String goodFlag = "";
    public String postDate = "";
    public String readCount = "";
    public String replyCount = "";
    public String updateTime = "";
}
