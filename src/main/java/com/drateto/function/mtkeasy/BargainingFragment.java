/*
 * Shows a list of dated volume rows, each drawn as a signed bar beside its date and volume text.
 * onCreateView fills items with three fixed entries, parses each volume string into the parallel
 * volumes list, and then attaches BargainingAdapter. For every row, the adapter passes that row's
 * item and the whole volumes list to a MarketOverview, so each bar is scaled against the largest
 * volume, and it picks the bar direction from the sign of that row's volume. Both lists are fields
 * read by the adapter, so they are filled before the adapter is set on the list.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class BargainingFragment extends BaseFragment {

    private View rootView;
    private BargainingAdapter adapter;
    private ListView listView;
    /**
     * Rows shown by the adapter. onCreateView clears it before refilling, so recreating the view
     * does not append duplicate rows.
     */
    private ArrayList<STKItem> items = new ArrayList<>();
    /**
     * Parsed volumes, in the same order as items. Every row's bar receives the whole list to find
     * its scale maximum; for the sample data it holds 70, 120 and -20, so the maximum is 120.
     */
    ArrayList<Double> volumes = new ArrayList<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        rootView = inflater.inflate(LayoutIds.bargaining_mainlayout, container, false);

        listView = (ListView) rootView.findViewById(IdRes.bargaining_listview);
        // A zero divider height makes the row bars sit directly on top of each other.
        listView.setDividerHeight(0);

        items.clear();
        STKItem stk = new STKItem();
        stk.date = "10/5";
        stk.volume = "70";
        STKItem stk2 = new STKItem();
        stk2.date = "10/4";
        stk2.volume = "120";
        STKItem stk3 = new STKItem();
        stk3.date = "10/3";
        stk3.volume = "-20";
        items.add(stk);
        items.add(stk2);
        items.add(stk3);

        // Double.valueOf throws NumberFormatException on non-numeric text, so each item's volume
        // must be a number string such as "-20".
        volumes.clear();
        for (int i = 0; i < items.size(); i++) {
            volumes.add(Double.valueOf(items.get(i).volume));
        }

        adapter = new BargainingAdapter();
        listView.setAdapter(adapter);

        return rootView;
    }

    private void initData() {
    }

    private class BargainingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items == null)
                return null;
            else
                return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their holder in the view tag, so only a new row pays for
            // inflation and findViewById.
            BargainingHolder holder = null;
            if (convertView == null) {
                holder = new BargainingHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.bargaining_lsitview_adapter_layout, parent, false);
                // Each row is one sixteenth of the screen height, for example 120 px on a 1920 px
                // tall screen. The height is set once at inflation and kept by recycled rows.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ViewUtil.getScreenHeight(activity) / 16f)));
                holder.dateText = (TextView) convertView.findViewById(IdRes.minute_dateText);
                holder.volumeBar = (MarketOverview) convertView.findViewById(IdRes.minute_price_volumebar);
                holder.volumeText = (DratetoTextView) convertView.findViewById(IdRes.minute_volumnText);
                convertView.setTag(holder);
            } else {
                holder = (BargainingHolder) convertView.getTag();
            }

            // update only calls invalidate, which schedules a later redraw, so the direction set
            // just after it is still in place when onDraw runs.
            if (items != null && items.size() > 0) {
                // 更新畫面
                holder.volumeBar.update(items.get(position), volumes);
                // A volume of exactly zero counts as rising, so it takes the red, rightward
                // branch.
                if (Double.valueOf(items.get(position).volume) < 0) {
                    // V = 跌
                    holder.volumeBar.setUpperOrDown(false);
                } else {
                    // V = 漲
                    holder.volumeBar.setUpperOrDown(true);
                }

                holder.dateText.setText(items.get(position).date);
                holder.volumeText.setText(items.get(position).volume);
            }

            return convertView;
        }
    }


    private class BargainingHolder {
        private TextView dateText;
        private MarketOverview volumeBar;
        private DratetoTextView volumeText;
    }
}
