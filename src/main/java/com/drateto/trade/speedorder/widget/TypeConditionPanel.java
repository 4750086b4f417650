/*
 * Shows the stock order types and conditions as two single-row grids of choices, one above the
 * other. Each cell is named from the enum's names() in declaration order, so a cell's position is
 * the enum's index. The panel keeps the current pick of each grid in typeSelection and
 * conditionSelection, which both start at 0, and the adapters color the picked cell yellow. A tap
 * and a call to setTypeSelection or setConditionSelection both go through select and then tell the
 * matching listener, so the marking is updated before the page hears of the pick.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.model.StockTransactionCondition;
import com.drateto.trade.speedorder.model.StockTransactionType;

/**
 * The stock speed order's choice of order type (cash, margin, ...) and condition (ROD, IOC, FOK):
 * two rows of choices; the picked one of each row is marked.
 */
public class TypeConditionPanel extends LinearLayout {

    private final GridView typeGrid;
    private final GridView conditionGrid;
    private int typeSelection;
    private int conditionSelection;
    private AdapterView.OnItemClickListener typeListener;
    private AdapterView.OnItemClickListener conditionListener;

    public TypeConditionPanel(Context context, SpeedOrderHelper helper) {
        super(context);
        setOrientation(VERTICAL);
        typeGrid = grid(context, StockTransactionType.names(), true);
        conditionGrid = grid(context, StockTransactionCondition.names(), false);
        addView(typeGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(conditionGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private GridView grid(Context context, String[] names, final boolean isType) {
        // the listeners read the pick as the grid's selected item id, also in touch mode
        final GridView grid = new GridView(context) {
            @Override
            public long getSelectedItemId() {
                // Each grid reports its own stored pick, chosen by the isType flag fixed when the
                // grid was created.
                return isType ? typeSelection : conditionSelection;
            }
        };
        // One column per name keeps all choices on one row: five for types and three for
        // conditions.
        grid.setNumColumns(names.length);
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Worked out on every bind, so the notifyDataSetChanged after a pick is what moves
                // the yellow mark.
                boolean picked = position == (isType ? typeSelection : conditionSelection);
                view.setTextColor(picked ? Color.YELLOW : Color.WHITE);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is stored before the listener runs, so a listener that reads
                // getTypeSelection or getConditionSelection sees the new value.
                select(grid, isType, position);
                AdapterView.OnItemClickListener listener = isType ? typeListener : conditionListener;
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        return grid;
    }

    private void select(GridView grid, boolean isType, int position) {
        if (isType) {
            typeSelection = position;
        } else {
            conditionSelection = position;
        }
        // Keeps the grid's own checked and selected state in step with the stored pick.
        grid.setItemChecked(position, true);
        grid.setSelection(position);
        ((ArrayAdapter<?>) grid.getAdapter()).notifyDataSetChanged();
    }

    public void setOnTypeItemClickListener(AdapterView.OnItemClickListener listener) {
        typeListener = listener;
    }

    public void setOnConditionItemClickListener(AdapterView.OnItemClickListener listener) {
        conditionListener = listener;
    }

    /** Picks the type at position as a tap would (the type listener hears it). */
    public void setTypeSelection(int position) {
        // There is no range check here: a position outside the grid is stored as given, and then
        // no cell is marked.
        select(typeGrid, true, position);
        if (typeListener != null) {
            // A call from code has no tapped view, so the listener gets null as the view and the
            // position as the id.
            typeListener.onItemClick(typeGrid, null, position, position);
        }
    }

    /** Picks the condition at position as a tap would (the condition listener hears it). */
    public void setConditionSelection(int position) {
        select(conditionGrid, false, position);
        if (conditionListener != null) {
            conditionListener.onItemClick(conditionGrid, null, position, position);
        }
    }

    public int getTypeSelection() {
        return typeSelection;
    }

    public int getConditionSelection() {
        return conditionSelection;
    }
}
