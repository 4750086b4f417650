package com.drateto.widget.object;

/**
 * One point of a diagram the user can query (its cursor line stops on it): its index on the
 * diagram and its time as the data names it.
 */
public class DiagramItem {
    public int index;
    public String time;

    public DiagramItem() {
    }

    public DiagramItem(int index, String time) {
        this.index = index;
        this.time = time;
    }
}
