package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/** A page of a stock forum bar: its title, the server's message and the posts. */
public class PostPage {
    public String title = "";
    public String message = "";
    public List<PostItem> posts = new ArrayList<PostItem>();
}
