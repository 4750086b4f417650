package com.drateto.widget.gridview;

import java.io.Serializable;

/**
 * One channel (a column or function) in the drag-and-drop grids: its id, display name, position
 * in its list, and whether it is in the primary (0) or secondary (1) list.
 */
public class ChannelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public int orderId;
    public int selected;

    public ChannelItem() {
    }

    public ChannelItem(int id, String name, int orderId, int selected) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "ChannelItem[" + id + " " + name + " order=" + orderId + " selected=" + selected + "]";
    }
}
