package com.drateto.function.classical;

import android.content.Context;
import android.content.res.Configuration;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DiagramView;

/**
 * The classical range (minute) diagram of an item: its price and average price over the session
 * (data type 0 of the DiagramData), drawn by DiagramView.
 */
public class RangeDiagramView extends DiagramView {

    private STKItem item;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public RangeDiagramView(Context context, DiagramPageListener listener) {
        super(context, listener);
    }

    public void setData(STKItem item, DiagramData data) {
        this.item = item;
        if (data != null && item != null) {
            data.code = item.code;
        }
        setData(data);
        setDataType(0);
        setDataMode(true);
        refresh();
    }

    public STKItem getItem() {
        return item;
    }

    public void onOrientationChanged(int orientation) {
        this.orientation = orientation;
        refresh();
        requestLayout();
    }

    public int getOrientation() {
        return orientation;
    }
}
