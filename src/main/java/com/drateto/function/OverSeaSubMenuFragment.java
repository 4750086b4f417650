/*
 * Shows a list of overseas market entries taken from the fragment config and opens the finance
 * list for the chosen one. onCreate reads three parallel arrays (names, values, markets) and
 * restores the saved scroll position. onCreateView builds one of two action-bar styles depending
 * on the build number, wires the back button to pop the back stack, and attaches the list and its
 * adapter. A row click sends a "FinanceListManager" event carrying that row's market and name. The
 * inner adapter renders one styled text row per name.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class OverSeaSubMenuFragment extends BaseFragment {
    private View actionBarView, rootView;
    private View backButton;
    private ListView listView;
    private MenuAdapter adapter;
    /**
     * Parallel arrays: one position indexes all three, so Value and Market must be at least as
     * long as Name, whose length sets the row count.
     */
    private String[] names;
    private String[] values;
    private String[] markets;
    /**
     * Index of the first visible row; it is updated while scrolling and kept across recreation
     * under the "Select" key.
     */
    private int selectedIndex;
    /**
     * When true, a row click logs that row's value and market.
     */
    private boolean debug = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        names = config.getStringArray("Name");
        values = config.getStringArray("Value");
        markets = config.getStringArray("Market");
        // A fresh start begins at row 0; a recreated fragment reads back the index saved by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            selectedIndex = 0;
        } else {
            selectedIndex = savedInstanceState.getInt("Select");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host.setMenuVisible(true);
        // Both property sets are reloaded on each view creation, before the action bar reads the
        // BACK label.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        // Build number 3 uses the v2 action bar with a drawable back button and a two-line title;
        // other builds use the simple bar with a text back button.
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            backButton = (Button) actionBarView.findViewById(IdRes.left);
            backButton.setBackgroundResource(DrawableRes.btn_back_2);
            TextView titleText = (TextView) actionBarView.findViewById(IdRes.text);
            // The title may fill the screen width minus three long action-bar button widths. For
            // example, a 1080 px screen with 200 px buttons leaves 480 px.
            int backWidth = (int) ((int) ViewUtil.getScreenWidth(activity) -
                    activity.getResources().getDimensionPixelSize(DimenIds.actionbar_button_long_width) * 3.0F);
            titleText.setTextColor(Color.WHITE);
            titleText.setLines(2);
            ViewUtil.fitText(titleText, config.getString("TitleName"), backWidth, ViewUtil.scaleSize(activity, 18));
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) backButton).setText(textProperties.getProperty("BACK", ""));
            DratetoTextView titleText = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            titleText.setTextSize(ViewUtil.scaleSize(activity, 20));
            titleText.setGravity(Gravity.CENTER);
            titleText.setText(config.getString("TitleName"));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the previous fragment on the back stack instead of exiting.
                getFragmentManager().popBackStack();
            }
        });
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(LayoutIds.fragment_over_sea_submenu, container, false);
        listView = (ListView) rootView.findViewById(IdRes.listview);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (debug) {
                    Log.d("OverSeaSubMenu", "ID=" + values[position]);
                    Log.d("OverSeaSubMenu", "Market=" + markets[position]);
                }
                Bundle bundle = new Bundle();
                // The event carries the row's market and name with the overseas flag set; the
                // Value entry is used only in debug logging.
                bundle.putString("MarketType", markets[position]);
                bundle.putString("FunctionName", names[position]);
                bundle.putBoolean("isOverSea", true);
                sendEvent("FinanceListManager", bundle);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the first visible row on each scroll callback, not the clicked row.
                selectedIndex = firstVisibleItem;
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back on recreation.
        outState.putInt("Select", selectedIndex);
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A missing Name array gives an empty list instead of an error.
            return names == null ? 0 : names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so all styling is reapplied on every call, not only when a row is
            // first inflated.
            if (convertView == null)
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
            DratetoTextView mTextView = (DratetoTextView) convertView.findViewById(IdRes.item);
            // Row height and font size are scaled to the screen, and the font size comes from an
            // integer resource.
            mTextView.getLayoutParams().height = (int) ViewUtil.scaleSize(activity, 36);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextSize(ViewUtil.scaleSize(activity, getResources().getInteger(DimenRes.list_font_size)));
            mTextView.setTextColor(Color.BLACK);
            mTextView.setBackgroundColor(Color.LTGRAY);
            mTextView.setText(names[position]);
            mTextView.invalidate();
            return convertView;
        }
    }
}
