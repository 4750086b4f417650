package com.drateto.variable.object;

import java.util.ArrayList;

/** The smart service's FACES answer: the conditions in groups (one per index tab), with counts. */
public class FeatureGroupResult {

    public static class FeatureItem {
        public int id;
        public int count;
    }

    public static class FeatureGroup {
        /** The group's sub type (101..104 for the index tabs). */
        public String subType;
        public ArrayList<FeatureItem> items = new ArrayList<FeatureItem>();
    }

    public ArrayList<FeatureGroup> groups;
}
