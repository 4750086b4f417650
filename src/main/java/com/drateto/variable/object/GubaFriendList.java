package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/** The forum users the search page found. */
public class GubaFriendList {
    public List<GubaFriend> friends = new ArrayList<GubaFriend>();
}
