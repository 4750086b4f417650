package com.drateto.variable.object;

import java.util.ArrayList;

/** The smart service's MATCH answer: the conditions beside the chosen ones, with their groups, and the match count. */
public class FaceResponse {

    public static class Item {
        public int faceId;
        public int groupId;
    }

    /** Stocks meeting every chosen condition. */
    public int count;
    public ArrayList<Item> items;
}
