/*
 * Shows a price list in one of two layouts, chosen by sourceType when the view is created.
 * Type_Index shows a flat ListView backed by items, which holds a single sample stock. Type_Group
 * shows an ExpandableListView of six titled ranking groups, each holding one blank STKItem, all
 * expanded and with group clicks swallowed. Both adapters read fragment fields and the text
 * properties loaded at the start of onCreateView, and they bind rows with the same layout and
 * PriceItemHolder. Whichever list is not in use is hidden with GONE.
 */
package com.drateto.function.mtkeasy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

import java.util.ArrayList;

public class PriceListFragment extends BaseFragment {

    private ExpandableListView expandList;
    private ListView listView;
    private PriceGroupAdapter groupAdapter;
    private PriceItemAdapter itemAdapter;
    private View rootView;

    /**
     * Flat-mode rows, filled by PriceItemAdapter's constructor.
     */
    private ArrayList<STKItem> items = new ArrayList<>();
    /**
     * Parallel to groupItems: index i holds the title of the group whose children are
     * groupItems.get(i).
     */
    private ArrayList<String> groupTitles = new ArrayList<>();
    private ArrayList<ArrayList<STKItem>> groupItems = new ArrayList<>();
    /**
     * Read only in onCreateView, so it decides the layout each time the view is created.
     */
    private SourceType sourceType = SourceType.Type_Index;
    // 來源類型 有類型分組與類型混合的

    public enum SourceType {
        Type_Index,//混合
        Type_Group//類型分組
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // textProperties must be loaded before either adapter is built, because loadGroups reads
        // the group titles from it.
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        rootView = inflater.inflate(LayoutIds.price_list_mainlayout, container, false);
        expandList = (ExpandableListView) rootView.findViewById(IdRes.price_expandlist);
        listView = (ListView) rootView.findViewById(IdRes.price_listview);

        switch (sourceType) {
            case Type_Index:
                expandList.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                itemAdapter = new PriceItemAdapter(getContext());
                listView.setAdapter(itemAdapter);
                break;

            case Type_Group:
                expandList.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                groupAdapter = new PriceGroupAdapter(getContext());
                expandList.setAdapter(groupAdapter);
                // Set auto expand
                for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                    // getGroupCount is 6 here, because loadGroups added six titles. Each group is
                    // expanded once the adapter is in place.
                    expandList.expandGroup(i);
                }
                //　不可點的
                expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning true consumes the click, so the default expand or collapse
                        // never happens and groups stay open.
                        return true;
                    }
                });
                break;
            default:
                break;
        }
        return rootView;
    }

    /**
     * 設定來源類型
     */
    public void setSourceType(SourceType sourceType) {
        // This takes effect only if called before onCreateView runs; a later change shows up only
        // when the view is recreated.
        this.sourceType = sourceType;
    }

    private class PriceGroupAdapter extends BaseExpandableListAdapter {

        public PriceGroupAdapter(Context context) {
            // Building the adapter fills the fragment's shared group lists.
            loadGroups();
        }

        /**
         * 加載預設GROUP
         */
        private void loadGroups() {
            // Each title is read from textProperties by key, and Properties.getProperty returns
            // the Chinese default when the key is absent. The index comments give each title's
            // group position, 0 to 5.
            String[] titles = new String[]{
                    textProperties.getProperty("PriceRankUp", "漲幅排行"),      //0
                    textProperties.getProperty("PriceRankDn", "跌幅排行"),      //1
                    textProperties.getProperty("PriceRankStong", "強勢股"),      //2
                    textProperties.getProperty("PriceRankWeak", "弱勢股"),      //3
                    textProperties.getProperty("PriceRankFiveUp", "5分漲幅榜"),     //4
                    textProperties.getProperty("PriceRankFiveDn", "5分跌幅榜")      //5
            };

            // Clearing first means rebuilding the adapter on view recreation restarts at six
            // groups instead of appending six more.
            groupTitles.clear();
            groupItems.clear();

            for (int i = 0; i < titles.length; i++) {
                groupTitles.add(titles[i]);
                groupItems.add(new ArrayList<STKItem>());
            }

            // 先使用假資料
            for (int i = 0; i < groupItems.size(); i++) {
                // One placeholder per group, so each group shows a single child row with whatever
                // STKItem's fields hold by default.
                groupItems.get(i).add(new STKItem());
            }

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Positions come from the list view and stay within getGroupCount and
            // getChildrenCount; other indices throw IndexOutOfBoundsException.
            return groupItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            PriceItemHolder holder = null;

            // Same recycling and row layout as PriceItemAdapter.getView, so child rows and flat
            // rows look alike.
            if (convertView == null) {
                holder = new PriceItemHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.easy_selfpage_adapter_layout, parent, false);
                holder.nameText = (TextView) convertView.findViewById(IdRes.easy_list_productname);
                holder.codeText = (TextView) convertView.findViewById(IdRes.easy_list_productcode);

                holder.priceText = (TextView) convertView.findViewById(IdRes.self_price_txt);
                holder.updnText = (TextView) convertView.findViewById(IdRes.self_updn_txt);
                holder.rangeText = (TextView) convertView.findViewById(IdRes.self_range_txt);
                holder.priceLine = convertView.findViewById(IdRes.easy_price_line);
                holder.updnLine = convertView.findViewById(IdRes.easy_updn_line);
                holder.rangeLine = convertView.findViewById(IdRes.easy_range_line);
                convertView.setTag(holder);
            } else {
                holder = (PriceItemHolder) convertView.getTag();
            }

            // Binds five string fields of the child item: name, code, price, up/down and range.
            holder.nameText.setText(groupItems.get(groupPosition).get(childPosition).name);

            holder.codeText.setText(groupItems.get(groupPosition).get(childPosition).code);

            holder.priceText.setText(groupItems.get(groupPosition).get(childPosition).price);

            holder.updnText.setText(groupItems.get(groupPosition).get(childPosition).upDown);

            holder.rangeText.setText(groupItems.get(groupPosition).get(childPosition).range);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupItems.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            PriceGroupHolder holder = null;
            if (convertView == null) {
                holder = new PriceGroupHolder();
                // Group header rows use their own layout; the holder keeps only the title view.
                convertView = activity.getLayoutInflater().inflate(LayoutIds.price_expandable_grouplistview, parent, false);
                //GROUP TITLE
                TextView text = (TextView) convertView.findViewById(IdRes.expanable_grouptitle_txt);
                holder.titleText = text;
                //GROUP ICON
                ImageView img = (ImageView) convertView.findViewById(IdRes.expanable_group_img);

                convertView.setTag(holder);
            } else {
                holder = (PriceGroupHolder) convertView.getTag();
            }

            // The header text is the title at the same index, for example "漲幅排行" at position 0
            // when no property overrides it.
            holder.titleText.setText(groupTitles.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which change if groups or children are inserted, so they are
            // reported as not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is reported selectable, so ExpandableListView delivers child-row clicks.
            return true;
        }
    }

    /**
     * Lets a recycled group header rebind its title without another lookup.
     */
    private class PriceGroupHolder {
        TextView titleText;
    }

    private class PriceItemAdapter extends BaseAdapter {

        public PriceItemAdapter(Context context) {
            loadSample();
        }

        private void loadSample() {
            // Clears before adding, so the flat list always holds exactly one row after
            // construction.
            items.clear();
            STKItem stk1 = new STKItem();
            stk1.name = "樣本";
            stk1.code = "Sample";
            stk1.type = "1";
            stk1.price = "100";
            stk1.refPrice = "100";
            stk1.upDown = "10";
            stk1.range = "1";
            items.add(stk1);
        }

        @Override
        public int getCount() {
            // Returns 1 after loadSample.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PriceItemHolder holder = null;

            if (convertView == null) {
                holder = new PriceItemHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.easy_selfpage_adapter_layout, parent, false);
                holder.nameText = (TextView) convertView.findViewById(IdRes.easy_list_productname);
                holder.codeText = (TextView) convertView.findViewById(IdRes.easy_list_productcode);
                holder.priceText = (TextView) convertView.findViewById(IdRes.self_price_txt);
                holder.updnText = (TextView) convertView.findViewById(IdRes.self_updn_txt);
                holder.rangeText = (TextView) convertView.findViewById(IdRes.self_range_txt);
                holder.priceLine = convertView.findViewById(IdRes.easy_price_line);
                holder.updnLine = convertView.findViewById(IdRes.easy_updn_line);
                holder.rangeLine = convertView.findViewById(IdRes.easy_range_line);
                convertView.setTag(holder);
            } else {
                holder = (PriceItemHolder) convertView.getTag();
            }

            // Fills the same five fields as the grouped child rows, read from the item at this
            // position.
            holder.nameText.setText(items.get(position).name);
            holder.codeText.setText(items.get(position).code);
            holder.priceText.setText(items.get(position).price);
            holder.updnText.setText(items.get(position).upDown);
            holder.rangeText.setText(items.get(position).range);


            return convertView;
        }

    }

    /**
     * Shared by both adapters, since both inflate easy_selfpage_adapter_layout and look up the
     * same ids.
     */
    private class PriceItemHolder {
        TextView nameText, codeText;
        TextView priceText, updnText, rangeText;
        View priceLine;
        View updnLine;
        View rangeLine;
    }


}
