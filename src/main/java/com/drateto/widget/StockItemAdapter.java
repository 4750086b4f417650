package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A plain list of named items (the hot warrant groups): one row per name, the item's id as the
 * row's tag. names and ids are parallel arrays.
 */
public class StockItemAdapter extends BaseAdapter {

    protected final Context context;
    protected final String[] names;
    protected final String[] ids;

    public StockItemAdapter(Context context, String[] names, String[] ids) {
        this.context = context;
        this.names = names == null ? new String[0] : names;
        this.ids = ids == null ? new String[0] : ids;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The id of the item at a row, or null when the ids are fewer than the names. */
    public String getId(int position) {
        return position < ids.length ? ids[position] : null;
    }

    /** The row's text colour. */
    protected int textColor() {
        return Color.WHITE;
    }

    /** The row's background colour. */
    protected int backgroundColor(int position) {
        return position % 2 == 0 ? 0xFF1A2125 : 0xFF20272B;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row;
        if (convertView instanceof TextView) {
            row = (TextView) convertView;
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            row = new TextView(context);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
            // also when measured on its own, as the hot warrant page measures its lists
            row.setMinHeight((int) (48 * density));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
        row.setText(names[position]);
        row.setTextColor(textColor());
        row.setBackgroundColor(backgroundColor(position));
        row.setTag(getId(position));
        row.setContentDescription(names[position]);
        return row;
    }
}
