package com.drateto.variable.object;

/**
 * The catalogue entry of one smart condition: its name, type (101 featured strategy, 102 index
 * condition, 103 other), sub type (the index tab: 101 pattern, 102 chips, 103 technical, 104
 * financial), hint icon kind, badge, colour and description.
 */
public class FaceInfo {
    public String id;
    public String name;
    /** The name as a title (same as name). */
    public String title;
    public String type;
    public String subType;
    public String hintType;
    public String badge;
    public String color;
    public String description;
    /** Titles of the condition's own figures (the "other price" column); "" for none. */
    public String[] otherPriceTitles = new String[]{""};
    /** Same array as otherPriceTitles, under the name other pages use. */
    public String[] titles = otherPriceTitles;

    public FaceInfo() {
    }

    public FaceInfo(String id, String name, String type, String subType, String hintType, String badge,
                    String color, String description) {
        this.id = id;
        this.name = name;
        this.title = name;
        this.type = type;
        this.subType = subType;
        this.hintType = hintType;
        this.badge = badge;
        this.color = color;
        this.description = description;
    }
}
