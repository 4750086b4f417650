/*
 * Holds one forum topic and its replies as public mutable fields; every text field starts empty
 * rather than null, and nothing here checks a field or derives one from another.
 */
package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/** One forum topic with its replies. */
public class GubaPage {
    public String status = "";
    public String code = "";
    public String pid = "";
    public String title = "";
    public String titleNumber = "";
    public String content = "";
    public String contentHtml = "";
    public String author = "";
    public String authorName = "";
    public String age = "";
    public String date = "";
    public String source = "";
    public String tag = "";
    public String imageUrl = "";
    public String goodCount = "";
    public String likeCount = "";
    public String readCount = "";
    public String replyCount = "";
    public String commentCount = "";
    public String totalCount = "";
    public String pageCount = "";
    public String pageSize = "";
    /**
     * Created per instance, so two pages never share a reply list; replies keep the order in which
     * they are added.
     */
    public List<GubaReply> replies = new ArrayList<GubaReply>();
}
