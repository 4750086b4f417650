package com.drateto.variable.object;

/**
 * How an item was picked on a list: by a tap, a long press or a check box, with the row and
 * whether a check box ended up checked.
 */
public class ItemSelection {

    public static final int TAP = 0;
    public static final int LONG_PRESS = 1;
    public static final int CHECK = 2;

    public int type;
    public int position;
    public boolean checked;
    /** The market type and stock type of the picked item, when the picker knows them. */
    public String marketType;
    public String stockType;

    public ItemSelection() {
    }

    public ItemSelection(int type, int position, boolean checked) {
        this.type = type;
        this.position = position;
        this.checked = checked;
    }
}
