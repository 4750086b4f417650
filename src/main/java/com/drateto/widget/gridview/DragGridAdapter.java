package com.drateto.widget.gridview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the shown columns (the user grid). While a cell is being added (drag disabled),
 * the new last cell stays invisible until the flying copy lands; with the limit on, the first two
 * cells are fixed and drawn dimmed. The cells can be reordered (exchange) by dragging.
 */
public class DragGridAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<ChannelItem> items;
    protected final boolean limit;
    protected boolean dragEnabled = true;
    protected boolean dragging;
    /** Position drawn empty while it is being dragged, -1 for none. */
    protected int hiddenPosition = -1;
    /** The cells' keys when the adapter was made, to tell whether they were changed. */
    private final String initialKeys;

    public DragGridAdapter(Context context, List<ChannelItem> items, boolean limit) {
        this.context = context;
        this.items = items == null ? new ArrayList<ChannelItem>() : items;
        this.limit = limit;
        this.initialKeys = toKeyString();
    }

    /** Whether cells were added, removed or moved since the adapter was made. */
    public boolean hasChanges() {
        return !initialKeys.equals(toKeyString());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A cell: a framed text with the id text_item. */
    protected View createCell(ViewGroup parent) {
        FrameLayout cell = new FrameLayout(context);
        int pad = dp(4);
        cell.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setId(com.dralavia.R.id.text_item);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setBackgroundColor(0xFF2B3136);
        cell.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(40)));
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    protected int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : createCell(parent);
        TextView text = (TextView) cell.findViewById(com.dralavia.R.id.text_item);
        text.setText(items.get(position).getName());
        boolean fixed = limit && position < 2;
        text.setTextColor(fixed ? Color.GRAY : (textColor != 0 ? textColor : Color.WHITE));
        boolean hidden = position == hiddenPosition || (!dragEnabled && position == items.size() - 1)
                || (!itemVisible && position == items.size() - 1);
        cell.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return cell;
    }

    public void addItem(ChannelItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /** Moves the item at from to position to (the others shift), keeping fixed cells in place. */
    public void exchange(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return;
        }
        if (limit && (from < 2 || to < 2)) {
            return;
        }
        items.add(to, items.remove(from));
        hiddenPosition = to;
        notifyDataSetChanged();
    }

    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** A move has finished: every cell is drawn again. */
    public void endDrag() {
        dragging = false;
        hiddenPosition = -1;
        dragEnabled = true;
        notifyDataSetChanged();
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    /** The cells' column indexes (their ids) in order, comma separated, e.g. "0,3,5". */
    public String toKeyString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(items.get(i).getId());
        }
        return sb.toString();
    }


    // ---------------------------------------------------------------- the layout editor's regions

    /** The colour of the cells' texts (0: white). */
    private int textColor;
    /** Whether the last cell (one just added, still flying in) is drawn. */
    private boolean itemVisible = true;
    /** Position of the cell that leaves the grid once its flying copy has landed, -1 for none. */
    private int markedPosition = -1;
    /** Cells may be added several at a time (each tap adds one), up to maxItemNumber. */
    private boolean multipleMode;
    private int maxItemNumber = Integer.MAX_VALUE;

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    public void setItemVisible(boolean visible) {
        itemVisible = visible;
        notifyDataSetChanged();
    }

    public void markForRemoval(int position) {
        markedPosition = position;
    }

    /** Removes the cell marked with markForRemoval (nothing when none is marked). */
    public void removeMarked() {
        if (markedPosition >= 0 && markedPosition < items.size()) {
            items.remove(markedPosition);
        }
        markedPosition = -1;
        notifyDataSetChanged();
    }

    public void setMultipleMode(boolean multiple) {
        multipleMode = multiple;
    }

    public boolean isMultipleMode() {
        return multipleMode;
    }

    public void setMaxItemNumber(int max) {
        maxItemNumber = max;
    }

    public int getMaxItemNumber() {
        return maxItemNumber;
    }

    /** Whether another cell may be added (fewer than maxItemNumber cells). */
    public boolean canAdd() {
        return items.size() < maxItemNumber;
    }
}
