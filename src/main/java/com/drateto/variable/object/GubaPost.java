/*
 * Holds one post of a forum topic list as public mutable text fields, each starting empty rather
 * than null, with no parsing or checks.
 */
package com.drateto.variable.object;

/** One post of a forum topic list (author page and search page). */
public class GubaPost {
    public String id = "";
    public String title = "";
    public String content = "";
    public String author = "";
    public String userName = "";
    public String age = "";
    public String barAge = "";
    public String avatarUrl = "";
    public String userIconUrl = "";
    public String imageUrl = "";
    public String contentImageUrl = "";
    /**
     * Counts are kept as text; a reader needing numbers must parse them and handle non-numeric
     * values.
     */
    public String goodCount = "";
    public String likeCount = "";
    public String readCount = "";
    public String reviewCount = "";
    public String shareCount = "";
    public String rating = "";
    public String source = "";
    public String postTime = "";
    public String publishTime = "";
    public String updateTime = "";
}
