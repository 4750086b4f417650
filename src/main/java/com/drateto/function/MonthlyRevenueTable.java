/*
 * Shows a stock's monthly revenue as a table built on FinanceTableFragment. This class supplies
 * the header text, the request command for the stock code, the statement types from config and a
 * row adapter. The adapter makes one group row per FinancialItem and gives no rows any children.
 * Each row has a fixed-width name cell and a data view that draws the item under the current
 * column keys. Every row's data view is given the fragment's shared scroller, and updateColumnKeys
 * swaps between two key sets and refreshes all rows.
 */
package com.drateto.function;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;

public class MonthlyRevenueTable extends FinanceTableFragment {

    public MonthlyRevenueTable(Context context, String code) {
        super(context, code);
    }

    @Override
    protected String get_header() {
        return textProperties.getProperty("MONTH_INCOME");
    }

    @Override
    protected String getcommend() {
        // Both branches overwrite this empty start value; GlobalConfig's simulated mode picks
        // which builder method forms the command for the same name and stockCode.
        String packageCode = "";
        if (GlobalConfig.isSimulatedMode()) {
            packageCode = RequestBuilder.getInstance().buildSimulatedCommand("SpNewRev", stockCode);
        } else
            packageCode = RequestBuilder.getInstance().buildCommand("SpNewRev", stockCode);

        return packageCode;
    }

    @Override
    protected void loadStatements() {
        // Assigned before the base call so statementTypes already holds this value when the base
        // implementation runs. A missing key gives the default "", which splits into a one-element
        // array holding "".
        statementTypes = configProperties.getProperty("STOCK_INCOME_STATEMENT", "").split(",");
        super.loadStatements();
    }

    @Override
    protected void setupHeader(FinancialItem[] fa) {
        // No default is passed, so MONTH_INCOME_COLUMN must exist in the text properties;
        // otherwise getProperty returns null and split cannot run.
        columnTitles = textProperties.getProperty("MONTH_INCOME_COLUMN").split(",");
        // The cast requires the header to sit in a LinearLayout. Its width is set on the existing
        // params object, matching the header to one data column.
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rlp.width = columnWidth;
        headerView.setBackgroundColor(0xFF182125);
        ViewUtil.fitText(headerView, "月別", columnWidth, ViewUtil.dpToPx(activity, 12), 0xFFA3AEB2);
        // Local header setup runs first, then the base class finishes the header with the same
        // items.
        super.setupHeader(fa);
    }

    @Override
    protected FinanceListAdapter getAdapter() {
        return new ColumnAdapter();
    }

    /**
     * Each FinancialItem is one group and getChildrenCount is always 0, so the child methods below
     * are never used to draw anything and return fixed placeholders.
     */
    public class ColumnAdapter extends FinanceListAdapter {
        private FinancialItem[] items;
        /**
         * The initial keys equal the type 0 set in updateColumnKeys, so rows drawn before any
         * switch match that mode.
         */
        private String columnKeys[] = {"b", "d", "e", "f"};

        public ColumnAdapter() {
        }

        @Override
        public void setItems(FinancialItem[] fa) {
            items = fa;
        }

        @Override
        public void setColumnKeys(String keys[]) {
            columnKeys = keys;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // With no items, getGroupCount returns 0, so the list asks for no group views and this
            // null is not drawn.
            if (items == null) {
                return null;
            }
            return items[groupPosition];
        }

        @Override
        public int getGroupCount() {
            if (items == null) {
                return 0;
            }
            return items.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ColumnViewHolder viewHolder = null;
            FinancialItem item = (FinancialItem) getGroup(groupPosition);
            // Sizes, text style and the scroller are applied only when a row is first inflated;
            // recycled rows get their holder back from the tag and keep those settings.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_finance, parent, false);
                convertView.setContentDescription("Column" + groupPosition);
                final FinanceRowLayout left = (FinanceRowLayout) convertView.findViewById(IdRes.finance_list_item_row_layout);
                ViewGroup.LayoutParams rlp;
                rlp = convertView.getLayoutParams();
                // One column for the name plus one per key: with 4 keys and a columnWidth of 100
                // px the row is 500 px wide. Recycled rows keep the width from their inflation
                // even after the key count changes.
                rlp.width = columnWidth * (columnKeys.length + 1);
                left.getLayoutParams().width = rlp.width;
                rlp = convertView.getLayoutParams();
                rlp.height = (int) ViewUtil.dpToPx(activity, 40);
                left.getLayoutParams().height = rlp.height;

                viewHolder = new ColumnViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(IdRes.text_name);
                rlp = (LinearLayout.LayoutParams) viewHolder.nameView.getLayoutParams();
                rlp.width = columnWidth;
                rlp = (LinearLayout.LayoutParams) viewHolder.nameView.getLayoutParams();
                // The name cell's height is the list_data_height2 value converted from dp, minus 3
                // dp.
                rlp.height = (int) (ViewUtil.dpToPx(activity, activity.getResources().getInteger(DimenRes.list_data_height2)) - (int) ViewUtil.dpToPx(
                        activity, 3));
                viewHolder.nameView.setLayoutParams(rlp);
                viewHolder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 14));
                final FinanceDataLayout dl = (FinanceDataLayout) convertView.findViewById(IdRes.right_data);
                dl.setContentDescription("RightColumn" + groupPosition);
                // Every row gets the same scroller, so the data parts of all rows can move
                // horizontally together.
                dl.setScroller(scroller);
                dl.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);
                viewHolder.dataView = (FinanceTextView_V2) dl.findViewById(IdRes.right_data_textview);

                viewHolder.dataView.setColumnWidth(columnWidth);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ColumnViewHolder) convertView.getTag();
            }

            // Odd positions (1, 3, …) get one background and even positions (0, 2, …) the other,
            // giving striped rows.
            if (groupPosition % 2 > 0) {
                viewHolder.nameView.setBackgroundColor(0xFF171B1E);
                viewHolder.dataView.setBackgroundColor(0xFF171B1E);
            } else {
                viewHolder.nameView.setBackgroundColor(0xFF111416);
                viewHolder.dataView.setBackgroundColor(0xFF111416);
            }

            viewHolder.nameView.setText(item.a);
            viewHolder.nameView.setTag(groupPosition);
            viewHolder.nameView.invalidate();
            // The position tags identify the row on both views. The item and the keys are set
            // before invalidate so the redraw uses both.
            viewHolder.dataView.setTag(groupPosition);
            viewHolder.dataView.setData(item);
            viewHolder.dataView.setColumnKey(columnKeys);
            viewHolder.dataView.invalidate();

            // Each branch scrolls to the scroller's current offset: the middle one uses
            // lastScrollX only when it equals that offset. A new or recycled row therefore lines
            // up with the rows already on screen.
            if (lastScrollX == 0) {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(scroller.getCurrentScrollX(), 0);
            } else if (lastScrollX == scroller.getCurrentScrollX()) {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(lastScrollX, 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(IdRes.right_data)).scrollTo(scroller.getCurrentScrollX(), 0);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // All group ids are 0, so ids cannot be stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Stored in each row's tag so recycled rows skip repeated findViewById calls.
     */
    private class ColumnViewHolder {
        TextView nameView;
        FinanceTextView_V2 dataView;
    }

    /**
     * Type 0 selects one key set and any other value the other. The adapter's array is replaced,
     * and notifyDataSetChanged redraws every row with the new keys.
     */
    @Override
    protected void updateColumnKeys(int type) {
        if (type == 0) {
            tableAdapter.setColumnKeys(new String[]{"b", "d", "e", "f"});
        } else {
            tableAdapter.setColumnKeys(new String[]{"c", "d", "g", "f"});
        }
        tableAdapter.notifyDataSetChanged();
    }

}
