/*
 * Holds one user-grid adapter, one other-grid adapter and their two lists in static fields, so
 * separate views can reach both grids of the column editor. Each register or set call replaces the
 * value held before it. A getter returns null until its value is registered. The register and set
 * methods write the same four fields.
 */
package com.drateto.widget.gridview;

import java.util.List;

/** The column editor's adapters and lists, for the views that move cells between the two grids. */
public final class GridAdapterRegistry {

    /**
     * Static fields keep each value beyond any one view, until the next register call for that
     * field.
     */
    private static DragGridAdapter userAdapter;
    private static OtherGridAdapter otherAdapter;
    private static List<ChannelItem> userColumns;
    private static List<ChannelItem> otherColumns;

    private GridAdapterRegistry() {
    }

    public static void registerUserAdapter(DragGridAdapter adapter) {
        userAdapter = adapter;
    }

    public static void registerOtherAdapter(OtherGridAdapter adapter) {
        otherAdapter = adapter;
    }

    public static void registerUserColumns(List<ChannelItem> columns) {
        userColumns = columns;
    }

    public static void registerOtherColumns(List<ChannelItem> columns) {
        otherColumns = columns;
    }

    public static DragGridAdapter getUserAdapter() {
        return userAdapter;
    }

    public static OtherGridAdapter getOtherAdapter() {
        return otherAdapter;
    }

    public static List<ChannelItem> getUserColumns() {
        return userColumns;
    }

    public static List<ChannelItem> getOtherColumns() {
        return otherColumns;
    }

    /** registerUserAdapter / registerUserColumns / ... under the layout editor's names. */
    public static void setDragAdapter(DragGridAdapter adapter) {
        // The set methods only delegate to the register methods; for example, setDragItems and
        // registerUserColumns store into the same field.
        registerUserAdapter(adapter);
    }

    public static void setDragItems(List<ChannelItem> items) {
        registerUserColumns(items);
    }

    public static void setOtherAdapter(OtherGridAdapter adapter) {
        registerOtherAdapter(adapter);
    }

    public static void setOtherItems(List<ChannelItem> items) {
        registerOtherColumns(items);
    }
}
