package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of shortcut cells, each an icon over a label; an empty cell (no key) stays blank. A tap
 * on a cell goes to the click listener set with setOnCellClickListener.
 */
public class CellToolBar extends LinearLayout {

    /** One shortcut: its function key (null for an empty slot), icon and label. */
    public static class CellItem {
        public String key;
        public Drawable icon;
        public String label;
    }

    /** Told when a cell is tapped. */
    public interface OnCellClickListener {
        void onCellClick(View view, int position, CellItem item);
    }

    protected ArrayList<CellItem> cells = new ArrayList<CellItem>();
    protected float textSize;
    protected int iconSize;
    protected int labelHeight;
    protected OnCellClickListener cellClickListener;

    public CellToolBar(Context context) {
        super(context);
        init();
    }

    public CellToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        textSize = 12 * density;
        iconSize = Math.round(35 * density);
        labelHeight = Math.round(20 * density);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        cellClickListener = listener;
    }

    /** Label size in pixels. */
    public void setTextSize(float px) {
        textSize = px;
    }

    /** Icon size and label height in pixels. */
    public void setCellSize(int iconPx, int labelPx) {
        iconSize = iconPx;
        labelHeight = labelPx;
    }

    public void setCellList(ArrayList<CellItem> list) {
        cells = list == null ? new ArrayList<CellItem>() : list;
    }

    public ArrayList<CellItem> getCellList() {
        return cells;
    }

    /** Lays the cells out again from the cell list. */
    public void rebuild() {
        removeAllViews();
        for (int i = 0; i < cells.size(); i++) {
            addView(createCell(i, cells.get(i)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** Shrinks each label, as it is measured, so that it fits its cell with 2 dp either side. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float room = MeasureSpec.getSize(widthMeasureSpec) / (float) Math.max(getChildCount(), 1) - 4 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) ((LinearLayout) getChildAt(i)).getChildAt(1);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.ViewUtil.fitTextSize(label, label.getText(), textSize, room));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected View createCell(final int position, final CellItem item) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        if (item.icon != null) {
            icon.setImageDrawable(item.icon);
        }
        cell.addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, iconSize));
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setSingleLine();
        label.setText(item.key == null || item.label == null ? "" : item.label);
        cell.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, labelHeight));
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellClickListener != null) {
                    cellClickListener.onCellClick(v, position, item);
                }
            }
        });
        return cell;
    }
}
