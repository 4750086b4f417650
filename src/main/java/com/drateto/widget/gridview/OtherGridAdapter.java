package com.drateto.widget.gridview;

import android.content.Context;

import java.util.List;

/** The cells of the hidden columns (the other grid): no fixed cells. */
public class OtherGridAdapter extends DragGridAdapter {

    public OtherGridAdapter(Context context, List<ChannelItem> items) {
        super(context, items, false);
    }
}
