/*
 * Shows a financial-ratio table as an expandable list of three groups, whose labels come from
 * MANAGE_GROUP_ROW and whose row labels come from MANAGE_CHILD_ROW_1 to 3. bindItems turns each
 * FinancialItem's yq into a column title and styles the fixed left header before the base class
 * binds the items. FinanceAdapter.setItems regroups item fields into rows: a to d for group 0, f
 * to i for group 1, j and k for group 2, each row holding one value per item. Group and child
 * views share the scroller so every row's data area scrolls to one horizontal offset, and
 * switchData swaps between two data sets.
 */
package com.drateto.function;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V3;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class ManageFinanceFragment extends FinanceTableFragment {
    /**
     * Field initializers run after super(context, key) returns, so properties is already set;
     * getProperty gives null for a missing key and split would then throw, so all four keys must
     * exist.
     */
    String[] groupRows = properties.getProperty("MANAGE_GROUP_ROW").split(",");
    String[] childRows1 = properties.getProperty("MANAGE_CHILD_ROW_1").split(",");
    String[] childRows2 = properties.getProperty("MANAGE_CHILD_ROW_2").split(",");
    String[] childRows3 = properties.getProperty("MANAGE_CHILD_ROW_3").split(",");

    public ManageFinanceFragment(Context context, String key){
        super(context, key);
    }

    @Override
    protected void bindItems(FinancialItem[] items){
        // Allocated on the first call and again whenever the item count changes.
        if(columnTitles == null || columnTitles.length != items.length) columnTitles = new String[items.length];
        for(int i=0 ; i<items.length ; i++){
            // One title per item, in item order, so column i of every row matches items[i].
            columnTitles[i] = items[i].yq;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        headerLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        layoutParams.width = columnWidth;
        headerLayout.setBackgroundColor(0xFF090A0B);
        int yellowcode = 0xFFA3AEB2;
        ViewUtil.setCellText(headerLayout,"科目", columnWidth, ViewUtil.dpToPx(activity, 12), yellowcode);
        super.bindItems(items);
    }

    @Override
    protected FinanceBaseAdapter getAdapter(){
        return new FinanceAdapter();
    }
    @Override
    protected String[] getRowtitle() {
        return  super.getRowtitle();
    }

    @Override
    protected String get_header() {
        return properties.getProperty("MANAGEMENT_CAPACITY");
    }

    @Override
    protected String getcommend() {
        String command;
        // Simulated mode builds the SpNewFinRatio3 request with query, otherwise with queryCached;
        // both take the same queryParam.
        if(GlobalConfig.isSimulatedMode()) command = RequestBuilder.getInstance().query("SpNewFinRatio3", queryParam);
        else command = RequestBuilder.getInstance().queryCached("SpNewFinRatio3", queryParam);
        return command;
    }

    @Override
    protected void initProfitLossItems() {
        // Set before the base call; without the config entry the list falls back to the two
        // default labels.
        profitLossItems = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
        super.initProfitLossItems();
    }

    public class FinanceAdapter extends FinanceBaseAdapter {
        /**
         * Field keys per group: four rows in group 0, four in group 1, two in group 2.
         * getChildrenCount takes its counts from the property row lists, so those lists must not
         * be longer than these or getChild reads past the data.
         */
        private String[] keysA = {"a", "b", "c", "d"};
        private String[] keysF = {"f", "g", "h", "i"};
        private String[] keysJ = {"j", "k"};
        private ArrayList childData;
        private ArrayList pendingColumn;

        public FinanceAdapter(){
            super();
        }

        /**
         * Rebuilds childData as three groups, each a list of rows, each row a list of strings with
         * one entry per item. For example, 3 items give group 0 four rows of 3 values and group 2
         * two rows of 3 values.
         */
        private void buildData(FinancialItem[] items){
            if(childData == null) childData = new ArrayList();
            else childData.clear();
            if(pendingColumn == null) pendingColumn = new ArrayList();
            else pendingColumn.clear();

            for(int i=0 ; i<keysA.length ; i++){
                ArrayList<String> column = new ArrayList<>();
                for(int j=0; j<items.length; j++) {
                    column.add(keysA[i].equals("a") ? items[j].a : keysA[i].equals("b") ? items[j].b : keysA[i].equals("c") ? items[j].c : keysA[i].equals("d") ? items[j].d : "");
                }
                pendingColumn.add(column);
            }
            childData.add(pendingColumn);
            // A fresh list is needed because childData holds the previous one; reusing or clearing
            // it would change the stored group.
            pendingColumn = new ArrayList();
            for(int i=0 ; i<keysF.length ; i++){
                ArrayList<String> column = new ArrayList<>();
                for(int j=0 ; j<items.length ; j++){
                    column.add(keysF[i].equals("f") ? items[j].f : keysF[i].equals("g") ? items[j].g : keysF[i].equals("h") ? items[j].h : keysF[i].equals("i") ? items[j].i :"");
                }
                pendingColumn.add(column);
            }
            childData.add(pendingColumn);
            pendingColumn = new ArrayList();
            for(int i=0 ; i<keysJ.length ; i++){
                ArrayList<String> column = new ArrayList<>();
                for(int j=0 ; j<items.length ; j++){
                    column.add(keysJ[i].equals("j") ? items[j].j : keysJ[i].equals("k") ? items[j].k : "");
                }
                pendingColumn.add(column);
            }
            childData.add(pendingColumn);

        }
        /**
         * Any group position other than 0 or 1 reads the third row list.
         */
        private String titleFor(int groupPosition, int childPosition){
            if(groupPosition == 0) return childRows1[childPosition];
            if(groupPosition == 1) return childRows2[childPosition];
            return childRows3[childPosition];
        }
        @Override
        public void setItems(FinancialItem[] items){
            // save item to data
            buildData(items);
        }

        @Override
        public void setTitles(String[] titles) {
            super.setTitles(titles);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns a whole row for a child: a list of one string per item.
            return ((ArrayList)childData.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // All ids are 0, matching hasStableIds returning false.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ArrayList<String> column = (ArrayList<String>) getChild(groupPosition, childPosition);
            ChildHolder holder;
            // Sizes and holder are set up only for a new view; a recycled view keeps the sizes it
            // was built with and reuses its holder.
            if(convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_item_finance_v2, parent, false);
                convertView.setContentDescription("Column" + groupPosition);

                FinanceRowLayout layout = (FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout);

                // One column for the row label plus one per item: with columnWidth 200 and 5 items
                // the row is 1200 px wide.
                layout.getLayoutParams().width = columnWidth * (column.size() + 1);
                int childViewWidth = columnWidth * (column.size() + 1);
                layout.getLayoutParams().width = childViewWidth;
                convertView.getLayoutParams().width = childViewWidth;

                int childViewHeight = (int) ViewUtil.dpToPx(activity, 40);
                layout.getLayoutParams().height = childViewHeight;
                convertView.getLayoutParams().height = childViewHeight;

                holder = new ChildHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.text_name);
                LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
                nameLayoutParams.width = columnWidth;
                holder.nameView.setLayoutParams(nameLayoutParams);
                holder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.dpToPx(activity, 14));

                FinanceDataLayout rightData = (FinanceDataLayout)convertView.findViewById(R.id.right_data);
                rightData.setContentDescription("RightColumn" + groupPosition);
                // The shared scroller ties this row's data area to every other row for horizontal
                // scrolling.
                rightData.setScroller(scroller);
                rightData.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);

                holder.dataView = (FinanceTextView_V3)rightData.findViewById(R.id.right_data_textview);
                holder.dataView.setColumnWidth(columnWidth);

                convertView.setTag(holder);
            }else{
                holder = (ChildHolder) convertView.getTag();
            }

            int backgroundColor;
            // Odd rows get 0xFF171B1E and even rows 0xFF111416, striping the table.
            if(childPosition % 2 > 0){
                backgroundColor = 0xFF171B1E;
                holder.nameView.setBackgroundColor(backgroundColor);
                holder.dataView.setBackgroundColor(backgroundColor);
            }else{
                backgroundColor = 0xFF111416;
                holder.nameView.setBackgroundColor(backgroundColor);
                holder.dataView.setBackgroundColor(backgroundColor);
            }

            // Label and values are set on every call, since a recycled view may have shown another
            // row.
            holder.nameView.setText(titleFor(groupPosition, childPosition));
            holder.nameView.setTag(childPosition);
            holder.nameView.invalidate();
            holder.dataView.setTag(childPosition);
            holder.dataView.setColumn(column);
            holder.dataView.invalidate();

            // Each branch scrolls to scroller.getScrollPosition(), because the last branch runs
            // only when scrollX equals it.
            if(scrollX == 0) {
                convertView.findViewById(R.id.right_data).scrollTo(scroller.getScrollPosition(), 0);
            }else if(scrollX != scroller.getScrollPosition()){
                convertView.findViewById(R.id.right_data).scrollTo(scroller.getScrollPosition(), 0);
            }else{
                convertView.findViewById(R.id.right_data).scrollTo(scrollX, 0);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Counts come from the property lists, not from childData; any group past 2 has no
            // children.
            if(groupPosition == 0)
                return childRows1.length;
            else if(groupPosition == 1)
                return childRows2.length;
            else if(groupPosition == 2)
                return childRows3.length;
            return 0;
        }


        @Override
        public Object getGroup(int groupPosition) {
            // getGroupCount returns 0 in the same case, so the list asks for no group.
            if(groupRows == null) return null;
            else return groupRows[groupPosition];
        }

        @Override
        public int getGroupCount() {
            if(groupRows == null) return 0;
            else return groupRows.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String group = getGroup(groupPosition).toString();
            GroupHolder holder;
            if(convertView == null){
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_item_finance_group, parent, false);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // Group rows are half the list_data_height2 value, taken as dp and converted to
                // pixels.
                params.height = (int) ViewUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2)) / 2;
                int colorPurple = 0xFF182125;
                convertView.setBackgroundColor(colorPurple);

                FinanceRowLayout layout = (FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout);
                layout.setIsTitle(false);
                // Width uses the first child row's value count, so the group needs at least one
                // row of data when its view is first built.
                int width = columnWidth * (((ArrayList) getChild(groupPosition, 0)).size() + 1);
                layout.getLayoutParams().width = width;
                convertView.getLayoutParams().width = width;
                int height = (int) ViewUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2)) / 2;
                layout.getLayoutParams().height = height;
                convertView.getLayoutParams().height = height;

                holder = new GroupHolder();
                holder.label = (DratetoTextView)convertView.findViewById(R.id.text_name);
                LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) holder.label.getLayoutParams();
                labelParams.width = columnWidth;
                // Label height is the half-row height less 3 dp.
                labelParams.height = (int)(ViewUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2)) / 2f - (int) ViewUtil.dpToPx(activity, 3));
                holder.label.setLayoutParams(labelParams);
                holder.label.setGravity(Gravity.LEFT);
                holder.label.setTextSize(ViewUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.system_setting_custom_hint_text_size)));

                FinanceDataLayout data = (FinanceDataLayout)convertView.findViewById(R.id.right_data);
                data.setContentDescription("RightColumn" + groupPosition);
                data.setScroller(scroller);
                convertView.setTag(holder);
            }else{
                holder = (GroupHolder)convertView.getTag();
            }

            holder.label.setText(group);
            holder.label.setTextColor(0xFFA3AEB2);
            holder.label.setTag(groupPosition);
            holder.label.invalidate();
            // Same scroll rule as child rows, keeping the group row aligned with the data beneath
            // it.
            if(scrollX == 0) convertView.findViewById(R.id.right_data).scrollTo(scroller.getScrollPosition(), 0);
            else if(scrollX != scroller.getScrollPosition()){
                convertView.findViewById(R.id.right_data).scrollTo(scroller.getScrollPosition(), 0);
            }else{
                convertView.findViewById(R.id.right_data).scrollTo(scrollX, 0);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    @Override
    protected void switchData(int index) {
        // Index 0 shows dataSetA and any other index dataSetB; notifyDataSetChanged then redraws
        // the list from the rebuilt rows.
        if(index == 0) {
            adapter.setItems(dataSetA);
        } else {
            adapter.setItems(dataSetB);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Holders cache looked-up views in each row's tag so recycled rows skip findViewById.
     */
    private class GroupHolder {
        DratetoTextView label;
    }

    private class ChildHolder {
        TextView nameView;
        FinanceTextView_V3 dataView;
    }
}
