package com.drateto.variable.object;

/** One reply under a forum topic. */
public class GubaReply {
    public String author = "";
    public String authorName = "";
    public String content = "";
    public String count = "";
    public String date = "";
    public String imageUrl = "";
    public String laudCount = "";
}
