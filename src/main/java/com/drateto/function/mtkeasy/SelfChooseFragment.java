/*
 * Shows one group of sample quote entries both as a single-column list and as a two-column grid,
 * each fed from the same items list. onCreateView wires both adapters first, then fills items with
 * three identical placeholder STKItem entries. Rows are built later at layout time, so the
 * adapters still see the filled list. Both adapters bind the same name, code, deal, up-down and
 * range fields through a shared ItemHolder. They differ only in the layout they inflate and the
 * view ids they look up.
 */
package com.drateto.function.mtkeasy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

import java.util.ArrayList;

public class SelfChooseFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    private GridView gridView;
    private ListAdapter2 listAdapter;
    private GridAdapter gridAdapter;
    /**
     * Shared by both adapters; created once per fragment instance and kept across view recreation.
     */
    private ArrayList<STKItem> items = new ArrayList<STKItem>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        rootView = inflater.inflate(LayoutIds.selfchoose_each_mainlayout, container, false);
        listView = (ListView) rootView.findViewById(IdRes.self_group_listview);
        gridView = (GridView) rootView.findViewById(IdRes.self_group_gridview);

        listAdapter = new ListAdapter2(activity);
        gridAdapter = new GridAdapter(activity);

        // The cache color hint is the solid background the grid assumes behind its rows while
        // scrolling.
        gridView.setNumColumns(2);
        gridView.setCacheColorHint(0xFF1A2125);
        listView.setAdapter(listAdapter);
        gridView.setAdapter(gridAdapter);

        // Clearing first keeps a rebuilt view from adding a second set of three samples to the
        // retained list.
        items.clear();
        for (int i = 0; i < 3; i++) {
            STKItem item = new STKItem();
            item.name = "\u6a23\u672c";
            item.code = "Sample";
            item.typeCode = "1";
            item.deal = "100";
            item.basePrice = "100";
            item.upDnPrice = "10";
            item.range = "1";
            items.add(item);
        }

        return rootView;
    }

    /**
     * List rows, one per entry in items, in the order of items.
     */
    private class ListAdapter2 extends BaseAdapter {
        private Activity activity;

        public ListAdapter2(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View view, ViewGroup parent) {
            // On first use the row is inflated and its child views are looked up once; a recycled
            // row brings its holder back through the tag.
            ItemHolder holder = null;
            if (view == null) {
                holder = new ItemHolder();
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                view = layoutInflater.inflate(LayoutIds.easy_selfpage_adapter_layout, parent, false);
                holder.nameText = (TextView) view.findViewById(IdRes.easy_list_productname);
                holder.codeText = (TextView) view.findViewById(IdRes.easy_list_productcode);
                holder.priceText = (TextView) view.findViewById(IdRes.self_price_txt);
                holder.updnText = (TextView) view.findViewById(IdRes.self_updn_txt);
                holder.rangeText = (TextView) view.findViewById(IdRes.self_range_txt);
                holder.priceLine = view.findViewById(IdRes.easy_price_line);
                holder.updnLine = view.findViewById(IdRes.easy_updn_line);
                holder.rangeLine = view.findViewById(IdRes.easy_range_line);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            // Every shown field is rewritten on each bind, so a recycled row never keeps text from
            // a previous entry.
            holder.nameText.setText(items.get(position).name);
            holder.codeText.setText(items.get(position).code);
            holder.priceText.setText(items.get(position).deal);
            holder.updnText.setText(items.get(position).upDnPrice);
            holder.rangeText.setText(items.get(position).range);

            return view;
        }
    }

    /**
     * Grid cells for the same entries; with two columns, the three samples fill one full row and
     * half of a second.
     */
    private class GridAdapter extends BaseAdapter {
        private Activity activity;

        public GridAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View view, ViewGroup parent) {
            ItemHolder holder = null;
            if (view == null) {
                holder = new ItemHolder();
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                view = layoutInflater.inflate(LayoutIds.easy_selfpage_gridadapter_layout, parent, false);
                holder.nameText = (TextView) view.findViewById(IdRes.gridproduct_name);
                holder.codeText = (TextView) view.findViewById(IdRes.gridproduct_code);
                ImageView img = (ImageView) view.findViewById(IdRes.updn_img);
                holder.priceText = (TextView) view.findViewById(IdRes.easy_product_price);
                holder.updnText = (TextView) view.findViewById(IdRes.easy_gridupdn);
                holder.rangeText = (TextView) view.findViewById(IdRes.easy_gridchangepercent);
                // Grid cells set only the price line, so updnLine and rangeLine stay null in
                // holders created here.
                holder.priceLine = view.findViewById(IdRes.price_refreshline);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            holder.nameText.setText(items.get(position).name);
            holder.codeText.setText(items.get(position).code);
            holder.priceText.setText(items.get(position).deal);
            holder.updnText.setText(items.get(position).upDnPrice);
            holder.rangeText.setText(items.get(position).range);

            return view;
        }
    }

    /**
     * Cached child views of one row or cell; getView reads only the five text fields.
     */
    private class ItemHolder {
        TextView nameText;
        TextView codeText;
        TextView priceText;
        TextView updnText;
        TextView rangeText;
        View priceLine;
        View updnLine;
        View rangeLine;
    }
}
