/*
 * Builds a page of titled warrant ranking lists from properties. WARRANT_HOT_Name supplies the
 * group titles and WARRANT_HOT_Code the property prefixes; buildRankGroups reads each prefix's
 * _Name and _Code lists into a RankGroup. onCreateView then inflates one titled ListView per
 * group, sizes it to its full content height, again after a 50 ms delay, and adds it to a
 * LinearLayout. Tapping a row sends a WebAfterView event with that row's item, id and name.
 * setupActionBar builds one of two action bar styles chosen by GlobalConfig.buildNumber, and the
 * title survives recreation through the saved instance state.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StockItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class WarrantHotRankFragment extends BaseFragment {

    /**
     * Entry i of hotWarrantNames titles the group whose names and codes are read from the
     * properties prefixed by entry i of hotWarrantCodes.
     */
    private String[] hotWarrantNames;
    private String[] hotWarrantCodes;
    private List<RankGroup> rankGroups;
    /**
     * Only a loop variable in onCreateView; after the loop it holds the last group, which is why
     * clicks read their group from the list's tag.
     */
    private RankGroup currentGroup;

    private View actionBarView;

    private String title;

    /**
     * Returns null when there are no prefixes, and onCreateView then adds no groups; title needs
     * at least as many entries as property, since title[i] is read for each prefix.
     */
    private List<RankGroup> buildRankGroups(String[] title, String[] property) {
        if (property == null) {
            return null;
        }
        List<RankGroup> rv = new ArrayList<RankGroup>();
        for (int i = 0; i < property.length; i++) {
            String[] names = getPropertyArray(property[i] + "_Name");
            String[] codes = getPropertyArray(property[i] + "_Code");
            RankGroup data = new RankGroup();
            data.title = title[i];
            // Names and codes are filtered separately, while a click reads names, items and ids at
            // one position, so the _Name and _Code lists must keep the same length and order after
            // filtering.
            data.names = filterVisibleNames(names);
            codes = filterVisibleNames(codes);
            String[] ids = new String[codes.length];
            String[] items = new String[codes.length];
            if (codes.length > 0) {
                // each code is "item@id"
                for (int j = 0; j < codes.length; j++) {
                    String val = codes[j];
                    // Only the first '@' splits, e.g. ABC@12 gives item ABC and id 12; a code
                    // without '@' makes indexOf return -1, and substring(0, -1) then throws.
                    int index = val.indexOf("@");
                    items[j] = val.substring(0, index);
                    ids[j] = val.substring(index + 1);
                }
            }
            data.ids = ids;
            data.items = items;
            rv.add(data);
        }
        return rv;
    }

    /**
     * Returns a new array without any entry containing '$'; null or empty input comes back
     * unchanged, e.g. {A, B$, C} becomes {A, C}.
     */
    private String[] filterVisibleNames(String[] names) {
        if ((names != null) && (names.length != 0)) {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                if (name.contains("$")) {
                    continue;
                }
                list.add(name);
            }
            names = list.toArray(new String[list.size()]);
        }
        return names;
    }

    /**
     * Fixes the list's height to the sum of every row's natural height plus the dividers between
     * rows, so all rows show without the list scrolling; e.g. three 100 px rows with 2 px dividers
     * give 300 + 2 * 2 = 304 px.
     */
    private void measureListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Rows are measured at most as wide as the list is now; before the list is laid out,
        // getWidth() returns 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // getView gets a null convertView, so every row is built new just for measuring.
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
        listView.invalidate();
    }

    private void setupActionBar() {
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM; setDisplayOptions replaces all flags, so only the
        // custom view shows.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
        // buildNumber 3 gets a 30 by 30 dp menu button with a 5 dp left margin that toggles the
        // host menu, and an INVISIBLE right button; other builds get a BACK button that pops the
        // fragment back stack.
        if (GlobalConfig.buildNumber == 3) {
            TextView titleView = actionBarView.findViewById(IdRes.text);
            Button buttonLeft = actionBarView.findViewById(IdRes.left);
            buttonLeft.setBackgroundResource(DrawableRes.btn_menu);
            Button buttonRight = actionBarView.findViewById(IdRes.right);
            buttonRight.setVisibility(Button.INVISIBLE);

            ((ViewGroup.MarginLayoutParams) buttonLeft.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
            ((ViewGroup.MarginLayoutParams) buttonLeft.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
            ((ViewGroup.MarginLayoutParams) buttonLeft.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);


            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.toggleMenu();
                }
            });

            titleView.setTextColor(Color.WHITE);
            titleView.setText(title);
        } else {
            DratetoTextView titleView = (DratetoTextView) actionBarView.findViewById(
                    IdRes.actionbar_title);
            View viewLeft = actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) viewLeft).setText(textProperties.getProperty("BACK", ""));

            viewLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFragmentManager().popBackStack();
                }
            });
            titleView.setTextSize(ViewUtil.dpToPx(activity, 20));
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both property sets are loaded before onCreateView reads them. The title comes from saved
        // state on recreation, otherwise from the STOCK_INFO_TITLE text for buildNumber 3 or from
        // config's title entry.
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        if (savedInstanceState == null) {
            if (GlobalConfig.buildNumber == 3) {
                title = textProperties.getProperty("STOCK_INFO_TITLE");
            } else {
                title = config.getString("title");
            }
        } else {
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        }
        // The first call sets actionBarReady; every call sets up the action bar.
        if (FunctionState.actionBarReady) {
            setupActionBar();
        } else {
            FunctionState.actionBarReady = true;
            setupActionBar();
        }

        // Property arrays and groups are rebuilt on every view creation.
        hotWarrantNames = getPropertyArray("WARRANT_HOT_Name");
        hotWarrantCodes = getPropertyArray("WARRANT_HOT_Code");
        View rootView = inflater.inflate(LayoutIds.fragment_hot_stock_rank, container, false);
        LinearLayout contentList = rootView.findViewById(
                IdRes.androidcht_ui_popular_stock_warrant_rank_content_list);

        rankGroups = buildRankGroups(hotWarrantNames, hotWarrantCodes);

        if (rankGroups != null) {
            for (int i = 0; i < rankGroups.size(); i++) {
                currentGroup = rankGroups.get(i);
                // Inflated without a parent, so the item's XML layout params are not applied and
                // addView gives it contentList's defaults.
                View itemView = inflater.inflate(LayoutIds.include_smart_choose_stock_item, null);
                TextView itemTitle = itemView.findViewById(IdRes.stock_item_title);
                final ListView itemContent = itemView.findViewById(IdRes.stock_item_listview);
                itemTitle.setText(currentGroup.title);
                itemContent.setAdapter(new StockItemAdapter(activity, currentGroup.names, currentGroup.ids));
                measureListViewHeight(itemContent);
                // The group travels on the list's tag because currentGroup is overwritten by later
                // iterations before any click happens.
                itemContent.setTag(currentGroup);
                itemContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RankGroup data = (RankGroup) parent.getTag();
                        Bundle bundle = new Bundle();
                        // position indexes items, ids and names together; the three values go to
                        // the WebAfterView event with eventFrom set to WarrantPopularRank.
                        String item = data.items[position];
                        bundle.putString("functionItem", item);
                        String rightItemID = data.ids[position];
                        bundle.putString("functionID", rightItemID);
                        String functionName = data.names[position];
                        bundle.putString("functionName", functionName);
                        bundle.putString("eventFrom", "WarrantPopularRank");
                        sendEvent("WebAfterView", bundle);
                    }
                });
                contentList.addView(itemView);
                // measure again once the list has been laid out and has a width
                itemContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        measureListViewHeight(itemContent);
                    }
                }, 50);
            }
        }
        contentList.invalidate();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate restores the title without reading the properties or config again.
        outState.putString("title", title);
    }

    /**
     * Parallel arrays indexed by row position: names for display, and items and ids split from
     * each code at the '@'.
     */
    private class RankGroup {
        String title;
        String[] names;
        String[] ids;
        String[] items;
    }
}
