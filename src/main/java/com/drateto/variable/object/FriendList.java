package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/** The users followed in a forum bar. */
public class FriendList {
    public List<FriendItem> items = new ArrayList<FriendItem>();
}
